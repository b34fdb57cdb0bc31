package com.renvitec.doctor.models.entity;

/**
 * The items of a fetal-heart score, each 0 to 2 points.
 */
public class ScoringDetails {
    /**
     * 胎心基线
     */
    public int baseline;
    /**
     * 振幅变异
     */
    public int amplitude;
    /**
     * 周期变异
     */
    public int cycle;
    /**
     * 胎动加速
     */
    public int acceleration;
    /**
     * 减速
     */
    public int deceleration;
}
