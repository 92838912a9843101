/*
 * Pairs a name with a list of RateNumber entries. The constructor and setter store the given list
 * itself, so later changes made through the caller's reference show up here.
 */
package com.ixnera.jishi.model;

import java.util.List;

public class RateBank {
    private String name;
    private List<RateNumber> num;

    public RateBank() {
    }

    public RateBank(String name, List<RateNumber> num) {
        this.name = name;
        this.num = num;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<RateNumber> getNum() {
        return num;
    }

    public void setNum(List<RateNumber> num) {
        this.num = num;
    }

    @Override
    public String toString() {
        return "RateBank{" +
                "name='" + name + '\'' +
                ", num=" + num +
                '}';
    }
}
