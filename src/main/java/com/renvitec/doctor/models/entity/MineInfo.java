package com.renvitec.doctor.models.entity;

/**
 * The part of "/me/index" that the mine menu is built from.
 */
public class MineInfo {
    /**
     * "1" when the doctor may see the wallet.
     */
    public String payVisible;
}
