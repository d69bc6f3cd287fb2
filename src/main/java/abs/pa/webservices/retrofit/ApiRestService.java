/*
 * Declares the HTTP endpoints Retrofit turns into calls, each returning a Call whose body is
 * parsed into the named DTO. All but two endpoints sit under a caller-supplied wsPath segment.
 * That segment is marked encoded, so slashes inside it stay path separators instead of being
 * escaped. The two print endpoints instead use absolute paths starting with "/", which Retrofit
 * resolves against the host of the base URL and so drops any path that base URL carries. Only
 * testConnection is a GET; every other endpoint POSTs a request DTO as its JSON body.
 */
package abs.pa.webservices.retrofit;

import abs.pa.dao.FullyShortUniqueItemDTO;
import abs.pa.dao.PADeliveryDaysDTO;
import abs.pa.dao.PANumberOfContainersDTO;
import abs.pa.dao.PAPackingNScanResponseDTO;
import abs.pa.dao.PARouteControlListDTO;
import abs.pa.dao.PAUIPoolValidationAndProcessingDTO;
import abs.pa.dao.PackingNote;
import abs.pa.dao.ProcessPnDTO;
import abs.pa.dao.loginresponse.PALoginResponseDTO;
import abs.pa.dao.rest.PAContainerTrackingDTO;
import abs.pa.dao.rest.PAPackingDepartmentListDTO;
import abs.pa.dao.rest.PAUpdatePNLDeliveredQtyDTO;
import abs.pa.dao.rest.PrinterDetailsDTO;
import abs.pa.dao.rest.PrinterResponseDTO;
import abs.pa.dao.rest.request.PACompletePNRequestDTO;
import abs.pa.dao.rest.request.PAContainerTrackingRequestDTO;
import abs.pa.dao.rest.request.PADeliveryDaysRequestDTO;
import abs.pa.dao.rest.request.PALoginRequestDTO;
import abs.pa.dao.rest.request.PANextPackingNoteRequestDTO;
import abs.pa.dao.rest.request.PAPackingDepartmentListRequestDTO;
import abs.pa.dao.rest.request.PAPackingNScanRequestDTO;
import abs.pa.dao.rest.request.PAPackingNoteInfoRequestDTO;
import abs.pa.dao.rest.request.PAShortUiRequestDTO;
import abs.pa.dao.rest.request.PAUIPoolValidationAndProcessingRequestDTO;
import abs.pa.dao.rest.request.PAUpdatePNLDeliveredQtyRequestDTO;
import abs.pa.dao.rest.request.PAUpdatePNParkedByRequestDTO;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;

public interface ApiRestService {

    /**
     * Has no body and returns the raw reply as a String, which TestConnectionWs compares with
     * "OK". RetrofitClient2 builds it with a lenient Gson, which lets a bare, unquoted OK be read
     * as a string.
     */
    @GET("{wsPath}/v1/testConnection")
    Call<String> testConnection(@Path(value = "wsPath", encoded = true) String wsPath);

    /**
     * This service will be called to validate the packing department service codes provided by the user.
     */
    @POST("{wsPath}/v1/validatePackingDeptWSCodes")
    Call<PAPackingDepartmentListDTO> validatePackingDeptWSCodes(@Path(value = "wsPath", encoded = true) String wsPath, @Body PAPackingDepartmentListRequestDTO paPackingDepartmentListRequestDTO);

    /**
     * This service will be called to login into a PA application
     */
    @POST("{wsPath}/v1/loginPAUserAndRetrieveData")
    Call<PALoginResponseDTO> loginPAUserAndRetrieveData(@Path(value = "wsPath", encoded = true) String wsPath, @Body PALoginRequestDTO paLoginRequestDTO);

    /**
     * getPackingNoteInfo, getNextPackingNoteAutomatically and updatePackingNoteParkedBy all return
     * PackingNote, so a caller can handle a note the same way whichever endpoint produced it.
     */
    @POST("{wsPath}/v1/getPackingNoteInfo")
    Call<PackingNote> getPackingNoteInfo(@Path(value = "wsPath", encoded = true) String wsPath, @Body PAPackingNoteInfoRequestDTO paPackingNoteInfoRequestDTO);

    @POST("{wsPath}/v1/scanPackingNote")
    Call<PAPackingNScanResponseDTO> scanPackingNote(@Path(value = "wsPath", encoded = true) String wsPath, @Body PAPackingNScanRequestDTO paPackingNScanRequestDTO);

    @POST("{wsPath}/v1/scanContainerTracking")
    Call<PAContainerTrackingDTO> scanContainerTracking(@Path(value = "wsPath", encoded = true) String wsPath, @Body PAContainerTrackingRequestDTO paContainerTrackingRequestDTO);

    @POST("{wsPath}/v1/getDeliveryDays")
    Call<PADeliveryDaysDTO> getDeliveryDays(@Path(value = "wsPath", encoded = true) String wsPath, @Body PADeliveryDaysRequestDTO paDeliveryDaysRequestDTO);

    /**
     * The request body and the response share the PARouteControlListDTO type, so the caller sends
     * a DTO of the same shape it gets back.
     */
    @POST("{wsPath}/v1/getRouteControlList")
    Call<PARouteControlListDTO> getRouteControlList(@Path(value = "wsPath", encoded = true) String wsPath, @Body PARouteControlListDTO paRouteControlListDTO);

    @POST("{wsPath}/v1/getNextPackingNoteAutomatically")
    Call<PackingNote> getNextPackingNoteAutomatically(@Path(value = "wsPath", encoded = true) String wsPath, @Body PANextPackingNoteRequestDTO paNextPackingNoteRequestDTO);

    @POST("{wsPath}/v1/completePackingNote")
    Call<ProcessPnDTO> completePackingNote(@Path(value = "wsPath", encoded = true) String wsPath, @Body PACompletePNRequestDTO paCompletePNRequestDTO);

    /**
     * Reuses the PAContainerTrackingRequestDTO request type of scanContainerTracking but returns
     * only a container count DTO.
     */
    @POST("{wsPath}/v1/getNumberOfContainersForPackingNote")
    Call<PANumberOfContainersDTO> getNumberOfContainersForPackingNote(@Path(value = "wsPath", encoded = true) String wsPath, @Body PAContainerTrackingRequestDTO paContainerTrackingRequestDTO);

    @POST("{wsPath}/v1/fullyShortUniqueItem")
    Call<FullyShortUniqueItemDTO> fullyShortUniqueItem(@Path(value = "wsPath", encoded = true) String wsPath, @Body PAShortUiRequestDTO paShortUiRequestDTO);

    /**
     * Validation and processing happen in one server call, so a single request both checks the
     * unique item pool and acts on it.
     */
    @POST("{wsPath}/v1/validateAndProcessUniqueItemPool")
    Call<PAUIPoolValidationAndProcessingDTO> validateAndProcessUniqueItemPool(@Path(value = "wsPath", encoded = true) String wsPath, @Body PAUIPoolValidationAndProcessingRequestDTO paUIPoolValidationAndProcessingRequestDTO);

    @POST("{wsPath}/v1/updatePackingNoteParkedBy")
    Call<PackingNote> updatePackingNoteParkedBy(@Path(value = "wsPath", encoded = true) String wsPath, @Body PAUpdatePNParkedByRequestDTO paUpdatePNParkedByRequestDTO);

    @POST("{wsPath}/v1/updatePNLDeliveredQty")
    Call<PAUpdatePNLDeliveredQtyDTO> updatePNLDeliveredQty(@Path(value = "wsPath", encoded = true) String wsPath, @Body PAUpdatePNLDeliveredQtyRequestDTO paUpdatePNLDeliveredQtyRequestDTO);


    /**
     * The leading slash makes this absolute: with a base of host/api/ the request goes to
     * host/printdeliverynote, not host/api/printdeliverynote.
     */
    @POST("/printdeliverynote")
    Call<PrinterResponseDTO> printDeliveryNote(@Body PrinterDetailsDTO paPrinterDetailsDTO);

    /**
     * Resolved the same way as printDeliveryNote, and it shares its request and response types.
     */
    @POST("/printparkednote")
    Call<PrinterResponseDTO> printParkedNote(@Body PrinterDetailsDTO paPrinterDetailsDTO);

}
