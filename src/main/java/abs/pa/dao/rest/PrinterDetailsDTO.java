/*
 * Describes a print job: note number, dialog code, sysUser, buCode, wsCode, the target printer
 * name, and two flags, suppressBulkPutUp and reprint. Gson maps each field under a key equal to
 * its name. toString renders all eight values on one line.
 */
package abs.pa.dao.rest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Unlike the other DTOs in this package it does not implement Serializable. It can therefore go
 * through Gson but not through Java object serialization.
 */
public class PrinterDetailsDTO {

    @Expose
    @SerializedName("noteNr")
    private String noteNr;

    @Expose
    @SerializedName("dialogCode")
    private String dialogCode;

    @Expose
    @SerializedName("sysUser")
    private String sysUser;

    @Expose
    @SerializedName("buCode")
    private String buCode;

    @Expose
    @SerializedName("wsCode")
    private String wsCode;

    @Expose
    @SerializedName("printerName")
    private String printerName;

    /**
     * Both flags are primitives, so each reads false when its key is missing from the JSON.
     */
    @Expose
    @SerializedName("suppressBulkPutUp")
    private boolean suppressBulkPutUp;

    @Expose
    @SerializedName("reprint")
    private boolean reprint;

    public String getNoteNr() {
        return noteNr;
    }

    public void setNoteNr(String noteNr) {
        this.noteNr = noteNr;
    }

    public String getDialogCode() {
        return dialogCode;
    }

    public void setDialogCode(String dialogCode) {
        this.dialogCode = dialogCode;
    }

    public String getSysUser() {
        return sysUser;
    }

    public void setSysUser(String sysUser) {
        this.sysUser = sysUser;
    }

    public String getBuCode() {
        return buCode;
    }

    public void setBuCode(String buCode) {
        this.buCode = buCode;
    }

    public String getWsCode() {
        return wsCode;
    }

    public void setWsCode(String wsCode) {
        this.wsCode = wsCode;
    }

    public String getPrinterName() {
        return printerName;
    }

    public void setPrinterName(String printerName) {
        this.printerName = printerName;
    }

    public boolean isSuppressBulkPutUp() {
        return suppressBulkPutUp;
    }

    public void setSuppressBulkPutUp(boolean suppressBulkPutUp) {
        this.suppressBulkPutUp = suppressBulkPutUp;
    }

    public boolean isReprint() {
        return reprint;
    }

    public void setReprint(boolean reprint) {
        this.reprint = reprint;
    }

    /**
     * Only noteNr and dialogCode are wrapped in single quotes, and unset strings print as the text
     * null. For example, noteNr "A1" with everything else unset gives
     * DNPrintingObject[noteNr='A1', dialogCode='null', sysUser=null, …, suppressBulkPutUp=false,
     * reprint=false].
     */
    @Override
    public String toString() {
        return "DNPrintingObject[" +
                "noteNr='" + noteNr + '\'' +
                ", dialogCode='" + dialogCode + '\'' +
                ", sysUser=" + sysUser +
                ", buCode=" + buCode +
                ", wsCode=" + wsCode +
                ", printerName=" + printerName +
                ", suppressBulkPutUp=" + suppressBulkPutUp +
                ", reprint=" + reprint +
                ']';
    }
}
