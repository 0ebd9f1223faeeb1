/*
 * Serializable holder of one violation row, with public fields and a partial set of accessors.
 */
package cn.org.lorlario.lorlario.model;

import java.io.Serializable;

/**
 * One traffic violation of a vehicle (op type 1002 list row). wfxx is the violation act (wfxw in the reply).
 */
public class jdcWfxx implements Serializable {

    /**
     * A fixed UID keeps serialized copies readable as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    public String xh;
    public String wfsj;
    public String wfdz;
    /**
     * Holds the act from the reply's wfxw key; it is written through setWfxx and read through
     * getWfxw.
     */
    public String wfxx;
    public String cjjg;
    public String fkje;
    public String wfjfs;
    public String jkbj;
    public String clbj;
    /**
     * jkbj, clbj, dsr, jdsbh, clsj and forcetip have no accessors and are used through the public
     * fields.
     */
    public String dsr;
    public String jdsbh;
    public String clsj;
    public String jfcl;
    public String forcetip;

    public String getXh() {
        return xh;
    }

    public String getWfsj() {
        return wfsj;
    }

    public String getWfdz() {
        return wfdz;
    }

    /**
     * Returns the wfxx field; the getter name follows the reply key, not the field name.
     */
    public String getWfxw() {
        return wfxx;
    }

    public String getCjjg() {
        return cjjg;
    }

    public String getFkje() {
        return fkje;
    }

    public String getWfjfs() {
        return wfjfs;
    }

    public void setXh(String xh) {
        this.xh = xh;
    }

    public void setWfsj(String wfsj) {
        this.wfsj = wfsj;
    }

    public void setWfdz(String wfdz) {
        this.wfdz = wfdz;
    }

    public void setWfxx(String wfxx) {
        this.wfxx = wfxx;
    }

    public void setCjjg(String cjjg) {
        this.cjjg = cjjg;
    }

    public void setFkje(String fkje) {
        this.fkje = fkje;
    }

    public void setWfjfs(String wfjfs) {
        this.wfjfs = wfjfs;
    }

    /**
     * jfcl has only a setter; it is read through the public field.
     */
    public void setJfcl(String jfcl) {
        this.jfcl = jfcl;
    }
}
