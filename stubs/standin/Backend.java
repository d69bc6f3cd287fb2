// Stand-in for the ABS mobile web services, written from the app's callers: the operations,
// independent of the transport; SoapHandler and RestHandler only read requests and write answers.
package standin;

import abs.pa.util.ABSCripto;
import abs.pa.util.AESCripto;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import standin.StandInData.Bundle;
import standin.StandInData.Config;
import standin.StandInData.Container;
import standin.StandInData.Department;
import standin.StandInData.Item;
import standin.StandInData.Line;
import standin.StandInData.Note;
import standin.StandInData.Printer;
import standin.StandInData.Product;
import standin.StandInData.Route;
import standin.StandInData.User;

/**
 * Every operation checks the caller's device info first (but testConnection) and answers with the
 * error codes of the app's ErrorCodes; the answers are computed from the in-memory data.
 */
final class Backend {

	static final String OK = "OK";
	static final String ERR_LOGIN_EMPTY_USER = "ERR_LOGIN_001";
	static final String ERR_INVALID_PLANT = "ERR_LOGIN_002";
	static final String ERR_NO_DATA_FOUND = "ERR_LOGIN_005";
	static final String ERR_LOGIN_INVALID_USER = "ERR_LOGIN_006";
	static final String ERR_LOGIN_INACTIVE_USER = "ERR_LOGIN_012";
	static final String ERR_NO_EMPLOYEE_LINKED = "ERR_LOGIN_013";
	static final String ERR_PN_INVALID = "ERR_PN_001";
	static final String ERR_PN_ALREADY_PROCESSED = "ERR_PN_002";
	static final String ERR_PN_CANCELLED = "ERR_PN_003";
	static final String ERR_PN_INCORRECT_PLANT_DEP = "ERR_PN_005";
	static final String ERR_PN_STATUS_NOT_NEW_OR_IN_PROGRESS = "ERR_PN_006";
	static final String ERR_PN_EMPTY = "ERR_PN_007";
	static final String ERR_PN_ERR_PROCESSING = "ERR_PN_008";
	static final String ERR_CT_INVALID = "ERR_CT_001";
	static final String ERR_CT_NOT_IN_USE = "ERR_CT_002";
	static final String ERR_CT_INACTIVE = "ERR_CT_004";
	static final String ERR_CT_INCORRECT_PLANT_DEP = "ERR_CT_005";
	static final String ERR_CT_ALREADY_SCANNED = "ERR_CT_006";
	static final String ERR_UI_NOT_FOUND = "ERR_UI_002";
	static final String ERR_UI_ALREADY_SCANNED_OUT = "ERR_UI_005";
	static final String ERR_UI_ANOTHER_CUSTOMER = "ERR_UI_006";
	static final String ERR_UI_PART_OF_A_UNIQUE_BUNDLE = "ERR_UI_007";
	static final String ERR_UI_ANOTHER_PRODUCT = "ERR_UI_010";
	static final String ERR_UB_ALREADY_SCANNED_OUT = "ERR_UB_002";
	static final String ERR_UB_ANOTHER_CUSTOMER = "ERR_UB_004";
	static final String ERR_INVALID_WS = "ERR_WS_001";

	/** PAUIPoolValidationAndProcessingDTO's question codes. */
	static final int VQ_NOT_CURRENT_SELECTED_PRODUCT = 1;
	static final int VQ_BUNDLE_NOT_ON_THE_PACKING_NOTE = 2;
	static final int VQ_QUANTITY_EXCEEDED = 3;

	/** UpdatePackingNoteParkedByWebService sends this parked-by user when the note is released. */
	static final long NO_PARKING_USER = -999;
	static final String DELIVERY_NOTE_REPORT = "DeliveryNote";
	static final String PARKED_NOTE_REPORT = "ParkedNote";

	/** The device info every request carries (SOAP arg1, REST MD). */
	static final class Device {
		String user;
		String password;
		String plant;
	}

	private final StandInData data;
	private final int printServerPort;

	Backend(StandInData data, int printServerPort) {
		this.data = data;
		this.printServerPort = printServerPort;
		try {
			for (User user : data.users) {
				user.encryptedPassword = ABSCripto.encryptPassword(user.password);
				user.aesLogin = AESCripto.encryptAES256(user.login);
				user.aesPassword = AESCripto.encryptAES256(user.password);
			}
		} catch (Exception e) {
			throw new IllegalStateException("Cannot encrypt the seed's passwords", e);
		}
	}

	/** REST Basic credentials: user and password each AES-encrypted as the app's AESCripto does. */
	synchronized boolean isAuthorized(String authorization) {
		if (authorization == null || !authorization.startsWith("Basic ")) {
			return false;
		}
		String pair;
		try {
			pair = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.ISO_8859_1);
		} catch (IllegalArgumentException notBase64) {
			return false;
		}
		int colon = pair.indexOf(':');
		for (User user : data.users) {
			if (colon > 0 && pair.substring(0, colon).equals(user.aesLogin) && pair.substring(colon + 1).equals(user.aesPassword)) {
				return true;
			}
		}
		return false;
	}

	String testConnection() {
		return OK;
	}

	synchronized Answer login(Device device) {
		String error = deviceError(device);
		if (error != null) {
			return Answer.ec(error);
		}
		User user = data.userByLogin(device.user);
		Answer answer = Answer.ec(OK).put("VN", data.serverVersion).put("SP", data.settingsPassword);
		answer.object("SU", new Answer().put("ID", user.id).put("EMP", user.employee).put("LH", user.leftHand)
				.put("PB", user.piecesNotBundles).put("PS", user.printParkedSheet).put("PM", user.packingMode)
				.put("PI", user.department).put("EN", user.name));
		for (Department department : data.departments) {
			answer.list("plantDepartmentList").add(new Answer().put("ID", department.id).put("DS", department.name));
		}
		for (Config config : data.config) {
			answer.list("configList").add(new Answer().put("T", config.type).put("PN", config.name).put("PV", config.value));
		}
		return answer;
	}

	/** The department's days from today on that have packing notes, with packed/parked percentages. */
	synchronized Answer deliveryDays(Device device, long departmentId) {
		String error = deviceError(device);
		if (error == null && data.department(departmentId) == null) {
			error = ERR_NO_DATA_FOUND;
		}
		if (error != null) {
			return Answer.ec(error);
		}
		Map<LocalDate, List<Note>> days = new TreeMap<>();
		for (Note note : data.notes) {
			Route route = data.route(note.route);
			if (note.status != StandInData.STATUS_CANCELLED && route.department == departmentId
					&& !route.date.isBefore(data.loadedAt.toLocalDate())) {
				days.computeIfAbsent(route.date, d -> new ArrayList<>()).add(note);
			}
		}
		Answer answer = Answer.ec(OK).put("PI", departmentId);
		answer.list("deliveryDayList");
		for (Map.Entry<LocalDate, List<Note>> day : days.entrySet()) {
			int[] percent = percentages(day.getValue());
			answer.list("deliveryDayList").add(new Answer().put("DD", StandInData.appDate(day.getKey())).put("DC", "")
					.put("PC", percent[0]).put("PR", percent[1]));
		}
		return answer;
	}

	/** The department's route controls of one delivery day (DD in the app's date form). */
	synchronized Answer routeControls(Device device, long departmentId, long deliveryDate) {
		String error = deviceError(device);
		if (error == null && data.department(departmentId) == null) {
			error = ERR_NO_DATA_FOUND;
		}
		if (error != null) {
			return Answer.ec(error);
		}
		Answer answer = Answer.ec(OK).put("PI", departmentId).put("AWD", data.amberWarningHours).put("RWD", data.redWarningHours);
		answer.list("routeControlList");
		for (Route route : data.routes) {
			if (route.department == departmentId && StandInData.appDate(route.date) == deliveryDate) {
				int[] percent = percentages(notesOf(route));
				answer.list("routeControlList").add(new Answer().put("ID", route.id).put("RN", route.number).put("RD", route.name)
						.put("PD", route.deadlineHour).put("PC", percent[0]).put("PR", percent[1]).put("PY", route.packingWeekday));
			}
		}
		return answer;
	}

	synchronized Answer packingNoteInfo(Device device, String noteNumber) {
		String error = deviceError(device);
		Note note = data.noteByNumber(noteNumber);
		if (error == null && note == null) {
			error = ERR_PN_INVALID;
		}
		if (error != null) {
			return Answer.ec(error);
		}
		Department department = data.department(data.departmentOf(note));
		Printer printer = department.workstations.isEmpty() ? null : data.printer(department.workstations.get(0));
		return noteAnswer(note, printer, DELIVERY_NOTE_REPORT, caller(device).printParkedSheet);
	}

	synchronized Answer numberOfContainers(Device device, String noteNumber) {
		String error = deviceError(device);
		Note note = data.noteByNumber(noteNumber);
		if (error == null && note == null) {
			error = ERR_PN_INVALID;
		}
		if (error != null) {
			return Answer.ec(error);
		}
		return Answer.ec(OK).put("NC", data.containersOf(note).size());
	}

	/**
	 * A packing note number, or with allowContainers a container number, scanned in a department.
	 * PN tells which of the two it was; EN names another employee who parked the note.
	 */
	synchronized Answer scanPackingNote(Device device, String number, long departmentId, boolean allowContainers) {
		String error = deviceError(device);
		if (error != null) {
			return Answer.ec(error);
		}
		Note note = data.noteByNumber(number);
		boolean isNote = note != null;
		Container container = null;
		if (!isNote && allowContainers && data.container(number) != null) {
			container = data.container(number);
			Note linked = data.noteById(container.note);
			if (!container.active) {
				return Answer.ec(ERR_CT_INACTIVE).put("PN", false);
			} else if (container.department != departmentId) {
				return Answer.ec(ERR_CT_INCORRECT_PLANT_DEP).put("PI", container.department).put("PN", false);
			} else if (linked == null || !isOpen(linked)) {
				return Answer.ec(ERR_CT_NOT_IN_USE).put("PN", false);
			}
			note = linked;
		}
		if (note == null) {
			return Answer.ec(ERR_PN_INVALID).put("PN", true);
		}
		long noteDepartment = data.departmentOf(note);
		error = noteStatusError(note);
		if (noteDepartment != departmentId) {
			error = isNote ? ERR_PN_INCORRECT_PLANT_DEP : ERR_CT_INCORRECT_PLANT_DEP;
		} else if (error == null && !isOpen(note)) {
			error = ERR_PN_STATUS_NOT_NEW_OR_IN_PROGRESS;
		} else if (error == null && note.lines.isEmpty()) {
			error = ERR_PN_EMPTY;
		}
		if (error != null) {
			return Answer.ec(error).put("PI", noteDepartment).put("PN", isNote);
		}
		List<Container> linked = data.containersOf(note);
		String defaultContainer = container != null ? container.number : linked.isEmpty() ? "" : linked.get(linked.size() - 1).number;
		boolean parkedByOther = note.parkedBy != 0 && note.parkedBy != caller(device).employee;
		return Answer.ec(OK).put("PI", noteDepartment).put("EN", parkedByOther ? employeeName(note.parkedBy) : "")
				.put("ST", String.valueOf(note.status)).put("PN", isNote)
				.put("TA", data.department(noteDepartment).transportArticle).put("DC", linked.size())
				.put("TS", note.parkedAt != null ? StandInData.appTimestamp(note.parkedAt) : 0L)
				.put("NN", note.number).put("DCN", defaultContainer);
	}

	/**
	 * Parks the note for employee parkedBy, or releases it (NO_PARKING_USER). The note is found by
	 * id, or by number when the id is 0. With printParkedSheet the answer carries the workstation's
	 * printer for the parked-note report.
	 */
	synchronized Answer updatePackingNoteParkedBy(Device device, long noteId, String noteNumber, long parkedBy,
			boolean printParkedSheet, String workstation) {
		String error = deviceError(device);
		Note note = noteId > 0 ? data.noteById(noteId) : data.noteByNumber(noteNumber);
		if (error == null) {
			error = note == null ? ERR_PN_INVALID : noteStatusError(note);
		}
		if (error != null) {
			return Answer.ec(error);
		}
		boolean release = parkedBy == NO_PARKING_USER || parkedBy == 0;
		note.parkedBy = release ? 0 : parkedBy;
		note.parkedAt = release ? null : LocalDateTime.now();
		note.status = StandInData.STATUS_IN_PROGRESS;
		Printer printer = !release && printParkedSheet ? data.printer(workstation) : null;
		return noteAnswer(note, printer, PARKED_NOTE_REPORT, printParkedSheet);
	}

	/** Links a container to the note (by note number) it is packed into. */
	synchronized Answer scanContainerTracking(Device device, String noteNumber, String containerNumber) {
		String error = deviceError(device);
		Note note = data.noteByNumber(noteNumber);
		Container container = data.container(containerNumber);
		if (error == null) {
			if (note == null) {
				error = ERR_PN_INVALID;
			} else if (container == null) {
				error = ERR_CT_INVALID;
			} else if (!container.active) {
				error = ERR_CT_INACTIVE;
			} else if (container.department != data.departmentOf(note)) {
				error = ERR_CT_INCORRECT_PLANT_DEP;
			} else if (data.noteById(container.note) != null
					&& (container.note == note.id || isOpen(data.noteById(container.note)))) {
				error = ERR_CT_ALREADY_SCANNED;
			}
		}
		if (error != null) {
			return Answer.ec(error).put("PN", noteNumber).put("CT", containerNumber);
		}
		container.note = note.id;
		startPacking(note);
		return Answer.ec(OK).put("PN", noteNumber).put("CT", container.number);
	}

	/**
	 * The first open note of the route control whose number is not in the refused list (CSV);
	 * notes the employee already holds come first. NN 0 means none is left.
	 */
	synchronized Answer nextPackingNote(Device device, long routeId, String refusedNumbers, long employee) {
		String error = deviceError(device);
		if (error != null) {
			return Answer.ec(error);
		}
		Set<String> refused = new HashSet<>(Arrays.asList((refusedNumbers == null ? "" : refusedNumbers).replace(" ", "").split(",")));
		long holder = employee != 0 ? employee : caller(device).employee;
		Note next = null;
		for (Note note : data.notes) {
			if (note.route == routeId && isOpen(note) && !refused.contains(String.valueOf(note.number))
					&& (next == null || rank(note, holder) < rank(next, holder))) {
				next = note;
			}
		}
		if (next == null) {
			return Answer.ec(OK).put("NN", 0L);
		}
		return noteAnswer(next, null, null, caller(device).printParkedSheet);
	}

	synchronized Answer updateDeliveredQty(Device device, long noteId, long lineId, int deliveredQty, int auxiliaryStatus) {
		String error = deviceError(device);
		Note note = data.noteById(noteId);
		Line line = note == null ? null : line(note, lineId);
		if (error == null) {
			error = note == null ? ERR_PN_INVALID : noteStatusError(note);
		}
		if (error == null && (line == null || deliveredQty < 0)) {
			error = ERR_PN_ERR_PROCESSING;
		}
		if (error != null) {
			return Answer.ec(error);
		}
		line.delivered = deliveredQty;
		line.auxStatus = auxiliaryStatus;
		startPacking(note);
		return Answer.ec(OK).put("PN", noteId).put("PNL", lineId).put("DQ", deliveredQty).put("AS", auxiliaryStatus);
	}

	/** Shorts a unique-item line fully: nothing delivered, auxiliary status 1, its items unscanned. */
	synchronized Answer fullyShortUniqueItem(Device device, long lineId) {
		String error = deviceError(device);
		Note note = noteOfLine(lineId);
		if (error == null) {
			error = note == null ? ERR_PN_ERR_PROCESSING : noteStatusError(note);
		}
		if (error != null) {
			return Answer.ec(error);
		}
		for (Item item : data.uniqueItems) {
			if (item.line == lineId) {
				item.scannedOut = false;
				item.line = 0;
			}
		}
		for (Bundle bundle : data.uniqueBundles) {
			if (bundle.line == lineId) {
				bundle.scannedOut = false;
				bundle.line = 0;
			}
		}
		Line line = line(note, lineId);
		line.delivered = 0;
		line.auxStatus = 1;
		startPacking(note);
		return Answer.ec(OK).put("PNL", lineId);
	}

	/**
	 * A unique item or unique bundle code scanned for line lineId of note noteId. Questions (VQ):
	 * 1 the product is on another line of the note (PNL names it), 2 a bundle's product is on no
	 * line, 3 the line would get more than it should. A request with ST true confirms question VQ
	 * and the ones before it; a confirmed bundle of a product on no line gets a new line.
	 */
	synchronized Answer uniqueItem(Device device, long noteId, long lineId, String code, int question, boolean secondTime) {
		String error = deviceError(device);
		Note note = data.noteById(noteId);
		Bundle bundle = data.bundle(code);
		Item item = bundle == null ? data.item(code) : null;
		if (error == null) {
			error = note == null ? ERR_PN_INVALID : noteStatusError(note);
		}
		if (error == null) {
			if (bundle == null && item == null) {
				error = ERR_UI_NOT_FOUND;
			} else if (item != null && item.bundle != null) {
				error = ERR_UI_PART_OF_A_UNIQUE_BUNDLE;
			} else if (bundle != null ? bundle.scannedOut : item.scannedOut) {
				error = bundle != null ? ERR_UB_ALREADY_SCANNED_OUT : ERR_UI_ALREADY_SCANNED_OUT;
			} else if ((bundle != null ? bundle.customer : item.customer) != note.customer) {
				error = bundle != null ? ERR_UB_ANOTHER_CUSTOMER : ERR_UI_ANOTHER_CUSTOMER;
			}
		}
		if (error != null) {
			return Answer.ec(error).put("WC", ERR_UB_ANOTHER_CUSTOMER.equals(error) ? bundle.customer : 0L)
					.put("PNL", lineId).put("VQ", 0).put("ST", secondTime);
		}
		long product = bundle != null ? bundle.product : item.product;
		int quantity = bundle != null ? bundle.items : 1;
		int confirmed = secondTime ? question : 0;
		Line target = line(note, lineId);
		if (target == null || target.product != product) {
			target = null;
			for (Line line : note.lines) {
				if (target == null && line.product == product) {
					target = line;
				}
			}
		}
		boolean newLine = false;
		if (target == null && bundle == null) {
			return Answer.ec(ERR_UI_ANOTHER_PRODUCT).put("WC", 0L).put("PNL", lineId).put("VQ", 0).put("ST", secondTime);
		} else if (target == null && confirmed < VQ_BUNDLE_NOT_ON_THE_PACKING_NOTE) {
			return question(lineId, 0, VQ_BUNDLE_NOT_ON_THE_PACKING_NOTE, secondTime);
		} else if (target == null) {
			target = addLine(note, product, quantity);
			newLine = true;
		} else if (target.id != lineId && confirmed < VQ_NOT_CURRENT_SELECTED_PRODUCT) {
			return question(target.id, target.delivered, VQ_NOT_CURRENT_SELECTED_PRODUCT, secondTime);
		}
		if (!newLine && target.delivered + quantity > target.qty && confirmed < VQ_QUANTITY_EXCEEDED) {
			return question(target.id, target.delivered, VQ_QUANTITY_EXCEEDED, secondTime);
		}
		for (Item scanned : data.uniqueItems) {
			if (scanned == item || (bundle != null && bundle.code.equals(scanned.bundle))) {
				scanned.scannedOut = true;
				scanned.line = target.id;
			}
		}
		if (bundle != null) {
			bundle.scannedOut = true;
			bundle.line = target.id;
		}
		target.delivered += quantity;
		target.auxStatus = 0;
		startPacking(note);
		return Answer.ec(OK).put("WC", 0L).put("PNL", target.id).put("DC", target.delivered).put("VQ", 0).put("ST", secondTime);
	}

	/**
	 * Completes the note: every line must be handled (delivered, shorted or nothing to deliver). A
	 * note with nothing delivered at all is answered with ST true (asks to confirm) until the
	 * request confirms with ST true. The answer holds the workstation's printer and the settings
	 * password.
	 */
	synchronized Answer completePackingNote(Device device, long noteId, boolean confirmed, String workstation) {
		String error = deviceError(device);
		Note note = data.noteById(noteId);
		if (error == null) {
			error = note == null ? ERR_PN_INVALID : noteStatusError(note);
		}
		int delivered = 0;
		for (Line line : note == null ? new ArrayList<Line>() : note.lines) {
			if (error == null && line.delivered == 0 && line.qty > 0 && line.auxStatus == 0) {
				error = ERR_PN_ERR_PROCESSING;
			}
			delivered += line.delivered;
		}
		if (error != null) {
			return Answer.ec(error).put("ID", noteId);
		}
		if (delivered == 0 && !confirmed) {
			return Answer.ec(OK).put("ID", noteId).put("ST", true).put("SP", data.settingsPassword);
		}
		note.status = StandInData.STATUS_COMPLETED;
		note.parkedBy = 0;
		note.parkedAt = null;
		Printer printer = data.printer(workstation);
		return Answer.ec(OK).put("ID", noteId).put("ST", false).put("SP", data.settingsPassword)
				.object("PR", printer == null ? null : printerAnswer(printer, DELIVERY_NOTE_REPORT));
	}

	/**
	 * Checks each department's workstation code (departments: id to code) against the seed; each
	 * answer row carries the department's container-tracking flag and its own error code.
	 */
	synchronized Answer validateWorkstationCodes(Device device, Map<Long, String> departments) {
		String error = deviceError(device);
		Answer answer = Answer.ec(error != null ? error : OK);
		answer.list("plantDepartmentList");
		for (Map.Entry<Long, String> requested : (error != null ? new LinkedHashMap<Long, String>() : departments).entrySet()) {
			Department department = data.department(requested.getKey());
			boolean valid = department != null && department.workstations.contains(requested.getValue());
			answer.list("plantDepartmentList").add(new Answer().put("ID", requested.getKey())
					.put("DS", department != null ? department.name : "").put("WS", requested.getValue())
					.put("CT", department != null && department.containerTracking).put("EC", valid ? OK : ERR_INVALID_WS));
		}
		return answer;
	}

	/** The login error code for the device info, or null when user, password and plant are right. */
	private String deviceError(Device device) {
		User user = device.user == null ? null : data.userByLogin(device.user);
		if (device.user == null || device.user.isEmpty()) {
			return ERR_LOGIN_EMPTY_USER;
		} else if (device.plant == null || !data.plantCode.equalsIgnoreCase(device.plant.trim())) {
			return ERR_INVALID_PLANT;
		} else if (user == null || !user.encryptedPassword.equals(device.password)) {
			return ERR_LOGIN_INVALID_USER;
		} else if (!user.active) {
			return ERR_LOGIN_INACTIVE_USER;
		} else if (user.employee == 0) {
			return ERR_NO_EMPLOYEE_LINKED;
		}
		return null;
	}

	private User caller(Device device) {
		return data.userByLogin(device.user);
	}

	private static String noteStatusError(Note note) {
		if (note.status == StandInData.STATUS_COMPLETED) {
			return ERR_PN_ALREADY_PROCESSED;
		} else if (note.status == StandInData.STATUS_CANCELLED) {
			return ERR_PN_CANCELLED;
		}
		return null;
	}

	private static boolean isOpen(Note note) {
		return note.status == StandInData.STATUS_NEW || note.status == StandInData.STATUS_IN_PROGRESS;
	}

	private static void startPacking(Note note) {
		if (note.status == StandInData.STATUS_NEW) {
			note.status = StandInData.STATUS_IN_PROGRESS;
		}
	}

	/** Sort key of the next-note choice: the employee's own notes, then free ones, then by number. */
	private static long rank(Note note, long employee) {
		return (note.parkedBy == employee ? 0 : note.parkedBy == 0 ? 1 : 2) * 1_000_000_000L + note.number;
	}

	private static Answer question(long lineId, int delivered, int question, boolean secondTime) {
		return Answer.ec(OK).put("WC", 0L).put("PNL", lineId).put("DC", delivered).put("VQ", question).put("ST", secondTime);
	}

	private static Line line(Note note, long lineId) {
		for (Line line : note.lines) {
			if (line.id == lineId) {
				return line;
			}
		}
		return null;
	}

	private Note noteOfLine(long lineId) {
		for (Note note : data.notes) {
			if (line(note, lineId) != null) {
				return note;
			}
		}
		return null;
	}

	private Line addLine(Note note, long product, int bundleQty) {
		long id = 0;
		for (Note any : data.notes) {
			for (Line line : any.lines) {
				id = Math.max(id, line.id);
			}
		}
		Line line = new Line();
		line.id = id + 1;
		line.product = product;
		line.bundle = bundleQty;
		note.lines.add(line);
		return line;
	}

	private List<Note> notesOf(Route route) {
		List<Note> notes = new ArrayList<>();
		for (Note note : data.notes) {
			if (note.route == route.id && note.status != StandInData.STATUS_CANCELLED) {
				notes.add(note);
			}
		}
		return notes;
	}

	/**
	 * Packed and parked percentages of the notes' lines: a line is packed when its note is completed
	 * or the line is handled (delivered, shorted or nothing to deliver); parked when it is not and
	 * its note is parked by an employee.
	 */
	private static int[] percentages(List<Note> notes) {
		int lines = 0;
		int packed = 0;
		int parked = 0;
		for (Note note : notes) {
			for (Line line : note.lines) {
				lines++;
				if (note.status == StandInData.STATUS_COMPLETED || line.delivered > 0 || line.auxStatus == 1 || line.qty == 0) {
					packed++;
				} else if (note.parkedBy != 0) {
					parked++;
				}
			}
		}
		return lines == 0 ? new int[] {0, 0} : new int[] {packed * 100 / lines, parked * 100 / lines};
	}

	private String employeeName(long employee) {
		User user = data.userByEmployee(employee);
		return user != null ? user.name : "";
	}

	/** True when no other open note of the same customer is on the note's route control. */
	private boolean isLastForStop(Note note) {
		for (Note other : data.notes) {
			if (other != note && other.route == note.route && other.customer == note.customer && isOpen(other)) {
				return false;
			}
		}
		return true;
	}

	/** The PackingNote shape: header attributes, optional printer PR and the lines (pnlList). */
	private Answer noteAnswer(Note note, Printer printer, String report, boolean printParkSheet) {
		Route route = data.route(note.route);
		String customer = data.customers.get(String.valueOf(note.customer));
		Answer answer = Answer.ec(OK).put("ID", note.id).put("NN", note.number).put("ND", StandInData.appDate(route.date))
				.put("RN", route.number).put("RD", route.name).put("CN", customer != null ? customer : "")
				.put("ST", note.status).put("PU", note.parkedBy).put("PD", (long) route.deadlineHour)
				.put("RE", note.remark != null ? note.remark : "").put("SS", data.shortCountType).put("AP", data.allowParking)
				.put("DS", 0).put("CS", false).put("LP", isLastForStop(note)).put("PS", printParkSheet).put("RI", route.id)
				.put("EM", employeeName(note.parkedBy));
		answer.object("PR", printer == null ? null : printerAnswer(printer, report));
		answer.list("pnlList");
		int sequence = 0;
		for (Line line : note.lines) {
			Product product = data.product(line.product);
			answer.list("pnlList").add(new Answer().put("ID", line.id).put("PID", line.product).put("PC", product.code)
					.put("PD", product.name).put("PS", ++sequence).put("DQ", line.delivered).put("TDQ", line.qty)
					.put("BQ", line.bundle).put("MIQ", line.min).put("MAQ", line.max).put("ICU", line.unique)
					.put("AS", line.auxStatus));
		}
		return answer;
	}

	/** PAPrinterDTO: the print server is this stand-in's print server on 127.0.0.1. */
	private Answer printerAnswer(Printer printer, String report) {
		return new Answer().put("WC", printer.workstation).put("BC", printer.businessUnit).put("LS", printer.printServerId)
				.put("HN", "127.0.0.1").put("WP", String.valueOf(printServerPort)).put("PP", printer.processMode)
				.put("DC", "PackingAssistantAndroid").put("RN", report).put("PW", printer.preview);
	}
}
