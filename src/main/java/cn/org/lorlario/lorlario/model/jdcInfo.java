/*
 * Plain holder of the vehicle fields, set either through the public fields or through the setters.
 */
package cn.org.lorlario.lorlario.model;

/**
 * Vehicle details (op type 1009 jdcxx reply, first row of "data").
 */
public class jdcInfo {

    /**
     * The fields are public, so callers may bypass the accessors; fdjh has a setter but no getter
     * and is read through the field.
     */
    public String hphm;
    public String hpzl;
    public String fdjh;
    public String syxz;
    public String yxqz;
    public String zt;

    public String getHphm() {
        return hphm;
    }

    public void setHphm(String hphm) {
        this.hphm = hphm;
    }

    public String getHpzl() {
        return hpzl;
    }

    public void setHpzl(String hpzl) {
        this.hpzl = hpzl;
    }

    public void setFdjh(String fdjh) {
        this.fdjh = fdjh;
    }

    public String getSyxz() {
        return syxz;
    }

    public void setSyxz(String syxz) {
        this.syxz = syxz;
    }

    public String getYxqz() {
        return yxqz;
    }

    public void setYxqz(String yxqz) {
        this.yxqz = yxqz;
    }

    public String getZt() {
        return zt;
    }

    public void setZt(String zt) {
        this.zt = zt;
    }
}
