/*
 * Carries a pooled unique-item validation request and its answer, keyed for Gson by short names.
 * It holds the packing note and line ids, the item and workstation codes, a customer value, a
 * delivered quantity, a question code and a second-call flag. The nested Builder fills a single
 * instance step by step through the setters and hands that same instance back from build. The int
 * constants give named values that share the type of validateQuestion.
 */
package abs.pa.dao;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class PAUIPoolValidationAndProcessingDTO implements Serializable {

    /**
     * NO_QUESTION equals the int default, so an object whose validateQuestion was never set reads
     * as NO_QUESTION.
     */
    public static final int NO_QUESTION = 0;
    public static final int NOT_CURRENT_SELECTED_PRODUCT = 1;
    public static final int BUNDLE_NOT_ON_THE_PACKING_NOTE = 2;
    public static final int QUANTITY_EXCEEDED = 3;


    @SerializedName("PN")
    private long packingNoteId;

    @SerializedName("PNL")
    private long packingNoteLineId;

    @SerializedName("EC")
    private String errorCode;

    @SerializedName("UI")
    private String uniqueItemIdCode;

    @SerializedName("WS")
    private String workstationCode;

    @SerializedName("WC")
    private long wrongCustomer;

    @SerializedName("DC")
    private int deliveredQty;

    /**
     * Plain int with no range check, so any value, including ones outside the constants above, is
     * stored as given.
     */
    @SerializedName("VQ")
    private int validateQuestion;

    /**
     * Defaults to false until set through the setter or the builder.
     */
    @SerializedName("ST")
    private boolean calledSecondTime;

    public long getPackingNoteId() {
        return packingNoteId;
    }

    public void setPackingNoteId(long packingNoteId) {
        this.packingNoteId = packingNoteId;
    }

    public long getPackingNoteLineId() {
        return packingNoteLineId;
    }

    public void setPackingNoteLineId(long packingNoteLineId) {
        this.packingNoteLineId = packingNoteLineId;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getUniqueItemIdCode() {
        return uniqueItemIdCode;
    }

    public void setUniqueItemIdCode(String uniqueItemIdCode) {
        this.uniqueItemIdCode = uniqueItemIdCode;
    }

    public String getWorkstationCode() {
        return workstationCode;
    }

    public void setWorkstationCode(String workstationCode) {
        this.workstationCode = workstationCode;
    }

    public long getWrongCustomer() {
        return wrongCustomer;
    }

    public void setWrongCustomer(long wrongCustomer) {
        this.wrongCustomer = wrongCustomer;
    }

    public int getDeliveredQty() {
        return deliveredQty;
    }

    public void setDeliveredQty(int deliveredQty) {
        this.deliveredQty = deliveredQty;
    }

    public int getValidateQuestion() {
        return validateQuestion;
    }

    public void setValidateQuestion(int validateQuestion) {
        this.validateQuestion = validateQuestion;
    }

    public boolean isCalledSecondTime() {
        return calledSecondTime;
    }

    public void setCalledSecondTime(boolean calledSecondTime) {
        this.calledSecondTime = calledSecondTime;
    }

    /**
     * Each with method calls the matching setter on the one object made in the constructor and
     * returns this, so calls can be chained in any order and a later call for the same field
     * overwrites an earlier one.
     */
    public static class Builder {

        /**
         * Package-private and created once per Builder; every with call and build work on this one
         * reference.
         */
        PAUIPoolValidationAndProcessingDTO pauiPoolValidationAndProcessingDTO;

        public Builder() {
            pauiPoolValidationAndProcessingDTO = new PAUIPoolValidationAndProcessingDTO();
        }

        public Builder withPackingNoteId(long packingNoteId) {
            pauiPoolValidationAndProcessingDTO.setPackingNoteId(packingNoteId);
            return this;
        }

        public Builder withPackingNoteLineId(long packingNoteLineId) {
            pauiPoolValidationAndProcessingDTO.setPackingNoteLineId(packingNoteLineId);
            return this;
        }

        public Builder withErrorCode(String errorCode) {
            pauiPoolValidationAndProcessingDTO.setErrorCode(errorCode);
            return this;
        }

        public Builder withUniqueItemIdCode(String uniqueItemIdCode) {
            pauiPoolValidationAndProcessingDTO.setUniqueItemIdCode(uniqueItemIdCode);
            return this;
        }

        public Builder withWorkstationCode(String workstationCode) {
            pauiPoolValidationAndProcessingDTO.setWorkstationCode(workstationCode);
            return this;
        }

        public Builder withWrongCustomer(long wrongCustomer) {
            pauiPoolValidationAndProcessingDTO.setWrongCustomer(wrongCustomer);
            return this;
        }

        public Builder withDeliveredQty(int deliveredQty) {
            pauiPoolValidationAndProcessingDTO.setDeliveredQty(deliveredQty);
            return this;
        }

        public Builder withValidateQuestion(int validateQuestion) {
            pauiPoolValidationAndProcessingDTO.setValidateQuestion(validateQuestion);
            return this;
        }

        public Builder withCalledSecondTime(boolean calledSecondTime) {
            pauiPoolValidationAndProcessingDTO.setCalledSecondTime(calledSecondTime);
            return this;
        }

        /**
         * Returns the builder's own instance rather than a copy, so calling with methods after
         * build still changes the returned object, and calling build twice gives the same object.
         */
        public PAUIPoolValidationAndProcessingDTO build() {
            return pauiPoolValidationAndProcessingDTO;
        }
    }

}
