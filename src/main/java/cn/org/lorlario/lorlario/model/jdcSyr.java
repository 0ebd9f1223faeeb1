/*
 * Carries one licence holder bound to a vehicle. Because it is Serializable, it can be put into an
 * Intent or Bundle as a whole.
 */
package cn.org.lorlario.lorlario.model;

import java.io.Serializable;

/**
 * A driving-licence holder bound to a vehicle (op type 1006 list row).
 */
public class jdcSyr implements Serializable {

    /**
     * A fixed UID keeps stored or passed copies readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    public String xm;
    public String jszh;
    public String dabh;
    public String cclzrq;
    public String ljjf;
    public String dtjf;
    public String mqshzt;
    public String bz;
    /**
     * bdsj and isBenRen have no accessors and are reached only through the public fields.
     */
    public String bdsj;
    /**
     * Defaults to false until it is set.
     */
    public boolean isBenRen;

    public String getXm() {
        return xm;
    }

    public void setXm(String xm) {
        this.xm = xm;
    }

    public String getJszh() {
        return jszh;
    }

    public void setJszh(String jszh) {
        this.jszh = jszh;
    }

    public String getDabh() {
        return dabh;
    }

    public void setDabh(String dabh) {
        this.dabh = dabh;
    }

    public String getCclzrq() {
        return cclzrq;
    }

    public void setCclzrq(String cclzrq) {
        this.cclzrq = cclzrq;
    }

    public String getLjjf() {
        return ljjf;
    }

    public void setLjjf(String ljjf) {
        this.ljjf = ljjf;
    }

    public String getDtjf() {
        return dtjf;
    }

    public void setDtjf(String dtjf) {
        this.dtjf = dtjf;
    }

    public String getMqshzt() {
        return mqshzt;
    }

    public void setMqshzt(String mqshzt) {
        this.mqshzt = mqshzt;
    }

    public String getBz() {
        return bz;
    }

    public void setBz(String bz) {
        this.bz = bz;
    }
}
