/*
 * Holds one instalment term label and its rate, both kept as the strings they were read as and
 * fixed after construction.
 */
package com.ixnera.jishi.model;

/**
 * 一个分期期数（如“3期”）和它的费率，由 XmlRateHandler 从 rate_data.xml 读出。
 */
public class RateNumber {
    private String name;
    private String rate;

    public RateNumber(String name, String rate) {
        this.name = name;
        this.rate = rate;
    }

    public String getName() {
        return name;
    }

    public String getRate() {
        return rate;
    }
}
