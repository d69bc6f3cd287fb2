// Stand-in for the ABS mobile web services, written from the app's callers: the in-memory data,
// loaded from the seed file (stubs/seed.json), that the stand-in's operations read and change.
package standin;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The seed's rows as Gson reads them, plus what the operations change (delivered quantities,
 * statuses, parked-by, scanned items, linked containers). Seed dates are day offsets from the day
 * the data is loaded; deadlines are hour offsets from the load time.
 */
final class StandInData {

	static final int STATUS_NEW = 10;
	static final int STATUS_IN_PROGRESS = 20;
	static final int STATUS_COMPLETED = 30;
	static final int STATUS_CANCELLED = 90;

	static final class Config {
		int type;
		String name;
		String value;
	}

	static final class User {
		long id;
		String login;
		String password;
		long employee;
		String name;
		boolean leftHand;
		boolean piecesNotBundles;
		boolean printParkedSheet;
		int packingMode;
		long department;
		boolean active;
		transient String encryptedPassword;
		transient String aesLogin;
		transient String aesPassword;
	}

	static final class Department {
		long id;
		String name;
		List<String> workstations = new ArrayList<>();
		boolean containerTracking;
		String transportArticle;
	}

	static final class Printer {
		String workstation;
		String businessUnit;
		long printServerId;
		int processMode;
		boolean preview;
	}

	static final class Product {
		long id;
		String code;
		String name;
	}

	static final class Route {
		long id;
		long department;
		long number;
		String name;
		int day;
		Integer packDay;
		int deadline;
		transient LocalDate date;
		transient int deadlineHour;
		transient int packingWeekday;
	}

	static final class Line {
		long id;
		long product;
		int qty;
		int delivered;
		/** Bundle quantity, 1 when the seed gives none. */
		int bundle;
		int min;
		int max;
		boolean unique;
		int auxStatus;
	}

	static final class Note {
		long id;
		long number;
		long route;
		long customer;
		int status;
		String remark;
		long parkedBy;
		int parkedMinutesAgo;
		List<Line> lines = new ArrayList<>();
		transient LocalDateTime parkedAt;
	}

	static final class Item {
		String code;
		long product;
		long customer;
		boolean scannedOut;
		/** Bundle code when the item is part of a unique bundle. */
		transient String bundle;
		transient long line;
	}

	static final class Bundle {
		String code;
		long product;
		long customer;
		int items;
		boolean scannedOut;
		transient long line;
	}

	static final class Container {
		String number;
		long department;
		boolean active;
		long note;
	}

	String plantCode;
	String serverVersion;
	String settingsPassword;
	int amberWarningHours;
	int redWarningHours;
	int shortCountType;
	boolean allowParking;
	List<Config> config = new ArrayList<>();
	List<User> users = new ArrayList<>();
	List<Department> departments = new ArrayList<>();
	List<Printer> printers = new ArrayList<>();
	Map<String, String> customers = new HashMap<>();
	List<Product> products = new ArrayList<>();
	List<Route> routes = new ArrayList<>();
	List<Note> notes = new ArrayList<>();
	List<Item> uniqueItems = new ArrayList<>();
	List<Bundle> uniqueBundles = new ArrayList<>();
	List<Container> containers = new ArrayList<>();

	transient LocalDateTime loadedAt;

	/** Reads the seed and resolves its relative dates against now; bundle items become unique items. */
	static StandInData load(Path seed) throws IOException {
		StandInData data;
		try (Reader reader = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
			data = new Gson().fromJson(reader, StandInData.class);
		}
		data.loadedAt = LocalDateTime.now();
		LocalDate today = data.loadedAt.toLocalDate();
		for (Route route : data.routes) {
			route.date = today.plusDays(route.day);
			route.packingWeekday = today.plusDays(route.packDay != null ? route.packDay : route.day).getDayOfWeek().getValue();
			route.deadlineHour = Math.max(1, Math.min(23, data.loadedAt.getHour() + route.deadline));
		}
		for (Note note : data.notes) {
			for (Line line : note.lines) {
				line.bundle = Math.max(1, line.bundle);
			}
			if (note.parkedBy != 0) {
				note.parkedAt = data.loadedAt.minusMinutes(note.parkedMinutesAgo);
			}
		}
		for (Bundle bundle : data.uniqueBundles) {
			for (int i = 1; i <= bundle.items; i++) {
				Item item = new Item();
				item.code = bundle.code + "-" + i;
				item.product = bundle.product;
				item.customer = bundle.customer;
				item.scannedOut = bundle.scannedOut;
				item.bundle = bundle.code;
				data.uniqueItems.add(item);
			}
		}
		return data;
	}

	/** A date as the app reads it (Utils.fromLongToDate): yyyyMMdd, e.g. 20121115. */
	static long appDate(LocalDate date) {
		return date.getYear() * 10000L + date.getMonthValue() * 100L + date.getDayOfMonth();
	}

	/** A time as the app reads it (Utils.fromLongToTimestamp): yyyy, Calendar month (0-11), dd, HH, mm, ss. */
	static long appTimestamp(LocalDateTime time) {
		return time.getYear() * 10000000000L + (time.getMonthValue() - 1) * 100000000L + time.getDayOfMonth() * 1000000L
				+ time.getHour() * 10000L + time.getMinute() * 100L + time.getSecond();
	}

	User userByLogin(String login) {
		for (User user : users) {
			if (user.login.equals(login)) {
				return user;
			}
		}
		return null;
	}

	User userByEmployee(long employee) {
		for (User user : users) {
			if (employee != 0 && user.employee == employee) {
				return user;
			}
		}
		return null;
	}

	Department department(long id) {
		for (Department department : departments) {
			if (department.id == id) {
				return department;
			}
		}
		return null;
	}

	Printer printer(String workstation) {
		for (Printer printer : printers) {
			if (printer.workstation.equals(workstation)) {
				return printer;
			}
		}
		return null;
	}

	Product product(long id) {
		for (Product product : products) {
			if (product.id == id) {
				return product;
			}
		}
		return null;
	}

	Route route(long id) {
		for (Route route : routes) {
			if (route.id == id) {
				return route;
			}
		}
		return null;
	}

	Note noteById(long id) {
		for (Note note : notes) {
			if (note.id == id) {
				return note;
			}
		}
		return null;
	}

	Note noteByNumber(String number) {
		for (Note note : notes) {
			if (String.valueOf(note.number).equals(number == null ? null : number.trim())) {
				return note;
			}
		}
		return null;
	}

	/** The note's department, through its route control. */
	long departmentOf(Note note) {
		Route route = route(note.route);
		return route == null ? 0 : route.department;
	}

	Item item(String code) {
		for (Item item : uniqueItems) {
			if (item.code.equalsIgnoreCase(code)) {
				return item;
			}
		}
		return null;
	}

	Bundle bundle(String code) {
		for (Bundle bundle : uniqueBundles) {
			if (bundle.code.equalsIgnoreCase(code)) {
				return bundle;
			}
		}
		return null;
	}

	Container container(String number) {
		for (Container container : containers) {
			if (container.number.equalsIgnoreCase(number == null ? "" : number.trim())) {
				return container;
			}
		}
		return null;
	}

	List<Container> containersOf(Note note) {
		List<Container> linked = new ArrayList<>();
		for (Container container : containers) {
			if (container.note == note.id) {
				linked.add(container);
			}
		}
		return linked;
	}
}
