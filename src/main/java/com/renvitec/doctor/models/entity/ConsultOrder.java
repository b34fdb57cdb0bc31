package com.renvitec.doctor.models.entity;

/**
 * The consult order between the doctor and a patient, as a private chat shows it.
 */
public class ConsultOrder {
    /** 订单号 */
    public String dingdanhao;
    /** 回复标志: "0" not yet replied, "1" replied */
    public String huifubz;
    /** "0" free follow-up, "1" contact */
    public String serviceType;
    /** "1" while the order is in service (the patient can be written to), "0" once it is closed */
    public String status;
}
