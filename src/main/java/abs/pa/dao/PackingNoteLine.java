/*
 * Holds one line of a packing note, filled either from a SOAP reply by getDTOFromSoap or from JSON
 * through Gson, using the same keys such as "PC" or "TDQ". The only derived field is noOfBundles,
 * the number of whole bundles in the quantity still to deliver. getDTOFromSoap computes it while
 * parsing. Lines built from JSON need fillRestNoOfBundles called afterwards, because the server
 * sends no key for it. The rest is plain getters and setters over the parsed values.
 */
package abs.pa.dao;

import abs.pa.util.Utils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class PackingNoteLine implements Serializable {

    public static final int AUX_STATUS_NOT_FULLY_SHORTED = 0;
    public static final int AUX_STATUS_FULL_SHORTED = 1;

    @SerializedName("PC")
    private String productCode;

    @SerializedName("PD")
    private String productDescription;

    @SerializedName("ID")
    private long id;

    @SerializedName("PID")
    private long productId;

    /**
     * Boxed, so a line built by Gson holds null here when the key is missing; callers that unbox
     * getPackingSequence must allow for that.
     */
    @SerializedName("PS")
    private Integer packingSequence;

    @SerializedName("DQ")
    private int deliveredQty;

    @SerializedName("TDQ")
    private int toBeDeliveredQty;

    @SerializedName("BQ")
    private int bundleQty;

    @SerializedName("MIQ")
    private int minQtyToDeliver;

    @SerializedName("MAQ")
    private int maxQtyToDeliver;

    @SerializedName("ICU")
    private boolean isCodeUniquely;

    /**
     * auxiliary status from the server, see AUX_STATUS_NOT_FULLY_SHORTED and AUX_STATUS_FULL_SHORTED
     */
    @SerializedName("AS")
    private int auxiliaryStatus;

    /**
     * Derived rather than sent under a short key: it is set to toBeDeliveredQty / bundleQty, and
     * stays 0 on a new line whose bundleQty is 0 or negative.
     */
    private int noOfBundles;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }


    public String getProductCode() {
        return productCode;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }


    public String getProductDescription() {
        return productDescription;
    }

    public void setProductDescription(String productDescription) {
        this.productDescription = productDescription;
    }

    public long getProductId() {
        return productId;
    }

    public void setProductId(long productId) {
        this.productId = productId;
    }

    public Integer getPackingSequence() {
        return packingSequence;
    }

    /**
     * There are two overloads, this int one and an Integer one below; an int argument selects this
     * one, which boxes the value, so it never stores null.
     */
    public void setPackingSequence(int packingSequence) {
        this.packingSequence = packingSequence;
    }

    public int getDeliveredQty() {
        return deliveredQty;
    }

    public void setDeliveredQty(int deliveredQty) {
        this.deliveredQty = deliveredQty;
    }

    public int getToBeDeliveredQty() {
        return toBeDeliveredQty;
    }

    public void setToBeDeliveredQty(int toBeDeliveredQty) {
        this.toBeDeliveredQty = toBeDeliveredQty;
    }

    public int getNoOfBundles() {
        return noOfBundles;
    }

    public void setNoOfBundles(int noOfBundles) {
        this.noOfBundles = noOfBundles;
    }

    public int getBundleQty() {
        return bundleQty;
    }

    public void setBundleQty(int bundleQty) {
        this.bundleQty = bundleQty;
    }

    /**
     * Integer overload; unlike the int one, it accepts null.
     */
    public void setPackingSequence(Integer packingSequence) {
        this.packingSequence = packingSequence;
    }

    public int getMinQtyToDeliver() {
        return minQtyToDeliver;
    }

    public void setMinQtyToDeliver(int minQtyToDeliver) {
        this.minQtyToDeliver = minQtyToDeliver;
    }

    public int getMaxQtyToDeliver() {
        return maxQtyToDeliver;
    }

    public void setMaxQtyToDeliver(int maxQtyToDeliver) {
        this.maxQtyToDeliver = maxQtyToDeliver;
    }

    public boolean isCodeUniquely() {
        return isCodeUniquely;
    }

    public void setCodeUniquely(boolean codeUniquely) {
        isCodeUniquely = codeUniquely;
    }

    /**
     * Builds one line per child of the "pnlList" element, in response order, reading each
     * attribute under the same key Gson uses. Each child is cast to SoapObject, so a child that is
     * not an object ends the parse with ClassCastException.
     */
    public static List<PackingNoteLine> getDTOFromSoap(SoapObject packingNoteSoapObject) {
        List<PackingNoteLine> packingNoteLineList = new ArrayList<PackingNoteLine>();
        SoapObject packingNoteLineSoapObject = (SoapObject) packingNoteSoapObject.getProperty("pnlList");
        for (int i = 0; i < packingNoteLineSoapObject.getPropertyCount(); i++) {
            SoapObject lineSoapObject = (SoapObject) packingNoteLineSoapObject.getProperty(i);
            PackingNoteLine packingNoteLine = new PackingNoteLine();
            packingNoteLine.setId(Utils.safelyParseLongAttr(lineSoapObject, "ID"));
            packingNoteLine.setProductId(Utils.safelyParseLongAttr(lineSoapObject, "PID"));
            packingNoteLine.setProductCode(Utils.safelyParseStringAttr(lineSoapObject, "PC"));
            packingNoteLine.setProductDescription(Utils.safelyParseStringAttr(lineSoapObject, "PD"));
            packingNoteLine.setPackingSequence(Utils.safelyParseIntAttr(lineSoapObject, "PS"));
            packingNoteLine.setDeliveredQty(Utils.safelyParseIntAttr(lineSoapObject, "DQ"));
            packingNoteLine.setToBeDeliveredQty(Utils.safelyParseIntAttr(lineSoapObject, "TDQ"));
            packingNoteLine.setBundleQty(Utils.safelyParseIntAttr(lineSoapObject, "BQ"));
            packingNoteLine.setMinQtyToDeliver(Utils.safelyParseIntAttr(lineSoapObject, "MIQ"));
            packingNoteLine.setMaxQtyToDeliver(Utils.safelyParseIntAttr(lineSoapObject, "MAQ"));
            packingNoteLine.setCodeUniquely(Utils.safelyParseBooleanAttr(lineSoapObject, "ICU"));
            packingNoteLine.setAuxiliaryStatus(Utils.safelyParseIntAttr(lineSoapObject, "AS"));

            // Computed here, after TDQ and BQ are set. Integer division drops the remainder: 10 to
            // deliver in bundles of 4 gives 2. A bundleQty of 0 or less is skipped, which also
            // avoids division by zero, and leaves noOfBundles at 0.
            if (packingNoteLine.getBundleQty() > 0) {
                packingNoteLine.setNoOfBundles(packingNoteLine.getToBeDeliveredQty() / packingNoteLine.getBundleQty());
            }
            packingNoteLineList.add(packingNoteLine);
        }
        return packingNoteLineList;
    }

    public int getAuxiliaryStatus() {
        return auxiliaryStatus;
    }

    public void setAuxiliaryStatus(int auxiliaryStatus) {
        this.auxiliaryStatus = auxiliaryStatus;
    }

    /**
     * Fills noOfBundles for lines that came in through JSON, using the same rule as the SOAP path.
     */
    public static void fillRestNoOfBundles(List<PackingNoteLine> packingNoteLines) {
        // Changes the given lines in place and returns nothing; a line with a bundleQty that is
        // not positive keeps whatever noOfBundles it already had.
        for (PackingNoteLine packingNoteLine : packingNoteLines) {
            if (packingNoteLine.getBundleQty() > 0) {
                packingNoteLine.setNoOfBundles(packingNoteLine.getToBeDeliveredQty() / packingNoteLine.getBundleQty());
            }
        }
    }
}
