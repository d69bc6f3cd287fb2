/*
 * Carries the server's reply to a packing-note processing request, built either from SOAP by
 * getDTOFromSoap or from JSON by Gson through the keys on each field. Besides filling the DTO, the
 * SOAP path also changes the device preferences, so parsing a reply changes stored state.
 */
package abs.pa.dao;

import abs.pa.essentials.PackingAssistantApp;
import abs.pa.util.Utils;
import abs.pa.webservices.ErrorCodes;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.ksoap2.serialization.SoapObject;

public class ProcessPnDTO implements Serializable {
    public static final int DELNOTE_PRINT_AND_PROCESS = 1;
    public static final int DELNOTE_ONLY_PROCESS = 2;
    public static final int DELNOTE_ONLY_PRINT = 3;
    public static final int DELNOTE_ONLY_GENERATE_PACKINGNOTES = 4;

    /**
     * Filled only by Gson or by the setter; getDTOFromSoap never reads "ID", so a DTO built from
     * SOAP keeps 0 here.
     */
    @SerializedName("ID")
    private long packingNoteID;
    @SerializedName("PR")
    private PAPrinterDTO paPrinterDTO;
    @SerializedName("EC")
    private String errorCode;
    @SerializedName("ST")
    private boolean calledSecondTime;

    public long getPackingNoteID() {
        return packingNoteID;
    }

    public void setPackingNoteID(long packingNoteID) {
        this.packingNoteID = packingNoteID;
    }

    public PAPrinterDTO getPaPrinterDTO() {
        return paPrinterDTO;
    }

    public void setPaPrinterDTO(PAPrinterDTO paPrinterDTO) {
        this.paPrinterDTO = paPrinterDTO;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public boolean isCalledSecondTime() {
        return calledSecondTime;
    }

    public void setCalledSecondTime( boolean calledSecondTime ) {
        this.calledSecondTime = calledSecondTime;
    }

    /**
     * Returns null when the response has no element named responseName. The printer is read before
     * the error check, so it is present even on a failed result.
     */
    public static ProcessPnDTO getDTOFromSoap(SoapObject response, String responseName) {
        ProcessPnDTO processPnDTO = null;
        if (response.hasProperty(responseName)) {
            SoapObject processPnSoapObject = (SoapObject) response.getProperty(responseName);
            processPnDTO = new ProcessPnDTO();
            String errorCode = Utils.safelyParseStringAttr(processPnSoapObject, "EC");
            processPnDTO.setErrorCode(errorCode);
            processPnDTO.setCalledSecondTime(Utils.safelyParseBooleanAttr(processPnSoapObject, "ST"));
            if (processPnSoapObject.hasProperty("PR")) {
                processPnDTO.setPaPrinterDTO(PAPrinterDTO.getDTOFromSoap(processPnSoapObject, "PR"));
            }
            // The code is compared by equals against ErrorCodes.CODE_OK; any other code returns
            // the partly filled DTO at once and skips the preference write below.
            if(!errorCode.equals(ErrorCodes.CODE_OK)) {
                return processPnDTO;
            }
            // On success only, the "SP" attribute goes into the SETTINGSPASSWORDPA device
            // preference rather than into a field of this DTO, replacing whatever an earlier reply
            // stored.
            PackingAssistantApp.setDevicePreferencesValue(DevicePreferencesDTO.SETTINGSPASSWORDPA, Utils.safelyParseStringAttr(processPnSoapObject, "SP"));
        }
        return processPnDTO;
    }
}
