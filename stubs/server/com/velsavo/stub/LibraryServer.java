/*
 * Stand-in for the library's server, used by the app's tests and for trying the app by hand.
 * It serves, on one JDK HttpServer:
 *   - the Hessian OPAC API        POST /api/opac/IGdlisnet.sapi   (GET answers a short text: the app's probe)
 *   - the SOAP AndroidBooksService POST /GoldService/services/AndroidBooksService
 *     (RenewBooks, GetOneBookMarc, CommandOrderBook)
 *   - the getnet JSON paths        GET  /GoldService/m/getnet/SearchBooks/<keywords>/<page>,
 *                                        /GoldService/m/getnet/DouBanBookInfo/<id>,
 *                                        /GoldService/m/getnet/cover/<id>.png
 * Every answer is computed from a small data file (stubs/server/library-data.txt relative to the
 * working directory, or the path in the system property "library.data"), read afresh at each
 * start, so each running instance has its own state (loans, reservations, scores, ...).
 * Dates in the data file are given as days before today, so the data stays current.
 *
 * Runs in a plain JVM (see main) and inside Robolectric's sandbox: it uses no javax.xml parsers
 * and writes its JSON by hand.
 *
 * By hand: see README.md (Trying the app); then save 127.0.0.1:<port> in the app's settings.
 */
package com.velsavo.stub;

import com.caucho.hessian.server.HessianSkeleton;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public final class LibraryServer {

	static final String HESSIAN_PATH = "/api/opac/IGdlisnet.sapi";
	static final String SOAP_PATH = "/GoldService/services/AndroidBooksService";
	static final String GETNET_PATH = "/GoldService/m/getnet/";
	static final String DATA_PROPERTY = "library.data";
	static final String DEFAULT_DATA = "stubs/server/library-data.txt";

	private final HttpServer http;
	private final ExecutorService pool;
	private final Library library;

	private LibraryServer(HttpServer http, ExecutorService pool, Library library) {
		this.http = http;
		this.pool = pool;
		this.library = library;
	}

	/** Loads the data afresh and listens on 127.0.0.1:port (0 = a free port). */
	public static LibraryServer start(int port) throws IOException {
		Library library = Library.load(dataFile());
		HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		ExecutorService pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "library-stub");
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		LibraryServer server = new LibraryServer(http, pool, library);
		HessianSkeleton skeleton = new HessianSkeleton(new OpacService(library), OpacService.class);
		http.createContext(HESSIAN_PATH, ex -> server.handleHessian(ex, skeleton));
		http.createContext(SOAP_PATH, server::handleSoap);
		http.createContext(GETNET_PATH, server::handleGetnet);
		http.start();
		return server;
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
		pool.shutdownNow();
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0].trim()) : 8080;
		LibraryServer server = start(port);
		Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
		System.out.println("Library stand-in server listening on http://127.0.0.1:" + server.port()
				+ "  (in the app's settings: 127.0.0.1:" + server.port() + ")");
		Thread.currentThread().join();
	}

	/** The data file: the system property, else stubs/server/library-data.txt here or in a parent directory. */
	static Path dataFile() throws IOException {
		String property = System.getProperty(DATA_PROPERTY);
		if (property != null && !property.trim().isEmpty()) {
			return Paths.get(property.trim());
		}
		Path dir = Paths.get("").toAbsolutePath();
		for (Path d = dir; d != null; d = d.getParent()) {
			Path candidate = d.resolve(DEFAULT_DATA);
			if (Files.isRegularFile(candidate)) {
				return candidate;
			}
		}
		throw new IOException("library data not found: " + dir.resolve(DEFAULT_DATA) + " (set -D" + DATA_PROPERTY + ")");
	}

	// ------------------------------------------------------------------ HTTP handlers

	private void handleHessian(HttpExchange ex, HessianSkeleton skeleton) throws IOException {
		try {
			// HessianServlet answers a request that is not a POST with status 500 and a "Hessian
			// Requires POST" page; here the answer is 200 with a line of text.
			if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
				send(ex, 200, "text/plain; charset=utf-8",
						"IGdlisnet OPAC API (stand-in): Hessian calls are POSTed here.\n".getBytes(StandardCharsets.UTF_8));
				return;
			}
			ex.getResponseHeaders().set("Content-Type", "application/x-hessian");
			ex.sendResponseHeaders(200, 0);
			try (InputStream in = ex.getRequestBody(); OutputStream out = ex.getResponseBody()) {
				skeleton.invoke(in, out);
				out.flush();
			} catch (Exception e) {
				System.err.println("LibraryServer: Hessian call failed: " + e);
			}
		} finally {
			ex.close();
		}
	}

	private void handleSoap(HttpExchange ex) throws IOException {
		try {
			if (!"POST".equalsIgnoreCase(ex.getRequestMethod())) {
				send(ex, 200, "text/plain; charset=utf-8",
						"AndroidBooksService (stand-in): SOAP 1.1 calls are POSTed here: RenewBooks, GetOneBookMarc, CommandOrderBook.\n"
								.getBytes(StandardCharsets.UTF_8));
				return;
			}
			String body = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
			Soap.Call call;
			try {
				call = Soap.parse(body);
			} catch (IllegalArgumentException e) {
				send(ex, 500, "text/xml; charset=utf-8", Soap.fault("Client", e.getMessage()).getBytes(StandardCharsets.UTF_8));
				return;
			}
			String result;
			switch (call.method) {
			case "RenewBooks":
				result = library.renewBooks(call.arg("barcode", 0), call.arg("readerBarCode", 1));
				break;
			case "GetOneBookMarc":
				result = library.marc(call.arg("MainKay", 0));
				break;
			case "CommandOrderBook":
				result = library.commandOrderBook(call.arg("title", 0), call.arg("author", 1), call.arg("isbn", 2),
						call.arg("publish", 3), call.arg("publishday", 4), call.arg("booksize", 5),
						call.arg("information", 6), call.arg("price", 7), call.arg("page", 8),
						call.arg("usercode", 9), call.arg("CommandLy", 10));
				break;
			default:
				send(ex, 500, "text/xml; charset=utf-8",
						Soap.fault("Client", "no such method: " + call.method).getBytes(StandardCharsets.UTF_8));
				return;
			}
			send(ex, 200, "text/xml; charset=utf-8", Soap.response(call, result).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private void handleGetnet(HttpExchange ex) throws IOException {
		try {
			String raw = ex.getRequestURI().getRawPath();
			String rest = raw.length() > GETNET_PATH.length() ? raw.substring(GETNET_PATH.length()) : "";
			List<String> parts = new ArrayList<>();
			for (String s : rest.split("/", -1)) {
				parts.add(decodeSegment(s));
			}
			String op = parts.isEmpty() ? "" : parts.get(0);
			if (op.equals("SearchBooks") && parts.size() >= 2) {
				List<String> kw = parts.subList(1, parts.size());
				int page = 1;
				String keywords;
				if (kw.size() >= 2 && kw.get(kw.size() - 1).trim().matches("\\d+")) {
					page = Integer.parseInt(kw.get(kw.size() - 1).trim());
					keywords = String.join("/", kw.subList(0, kw.size() - 1));
				} else {
					keywords = String.join("/", kw);
				}
				String host = ex.getRequestHeaders().getFirst("Host");
				if (host == null || host.isEmpty()) {
					host = "127.0.0.1:" + port();
				}
				sendJson(ex, 200, library.webSearch(keywords, page, "http://" + host + GETNET_PATH + "cover/"));
			} else if (op.equals("DouBanBookInfo") && parts.size() >= 2) {
				String json = library.webBook(String.join("/", parts.subList(1, parts.size())).trim());
				if (json == null) {
					sendJson(ex, 404, Json.write(Json.obj("error", true, "message", "没有该图书")));
				} else {
					sendJson(ex, 200, json);
				}
			} else if (op.equals("cover") && parts.size() == 2 && parts.get(1).endsWith(".png")) {
				send(ex, 200, "image/png", Png.COVER);
			} else {
				sendJson(ex, 404, Json.write(Json.obj("error", true, "message", "no such path: " + raw)));
			}
		} finally {
			ex.close();
		}
	}

	private static void sendJson(HttpExchange ex, int status, String json) throws IOException {
		send(ex, status, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
		ex.sendResponseHeaders(status, head ? -1 : body.length);
		if (!head) {
			try (OutputStream out = ex.getResponseBody()) {
				out.write(body);
			}
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try (InputStream is = in) {
			return is.readAllBytes();
		}
	}

	/** Decodes one path segment: %XX escapes and raw bytes (seen as chars up to 0xFF) as UTF-8. */
	static String decodeSegment(String s) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Unlike java.net.URLDecoder, a '+' stays a '+', and a '%' not followed by two hex
			// digits is kept as it is instead of throwing.
			if (c == '%' && i + 2 < s.length() && isHex(s.charAt(i + 1)) && isHex(s.charAt(i + 2))) {
				bytes.write(Integer.parseInt(s.substring(i + 1, i + 3), 16));
				i += 2;
			} else if (c <= 0xFF) {
				bytes.write(c);
			} else {
				byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
				bytes.write(b, 0, b.length);
			}
		}
		return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
	}

	private static boolean isHex(char c) {
		return Character.digit(c, 16) >= 0;
	}

	// ------------------------------------------------------------------ Hessian service

	/**
	 * The OPAC calls the app makes, "as passed": where the app passes an argument in another slot
	 * than IGdlisnetManager's parameter name says, the parameter is named here as the app means it.
	 * Only these methods are public: Hessian 1 calls carry the method name alone.
	 */
	public static final class OpacService {
		private final Library lib;

		OpacService(Library lib) {
			this.lib = lib;
		}

		public String search(String core, String query, String[] libIds, String sort, String[] fields, String[] filters,
				Integer start, Integer rows) {
			return lib.search(query != null ? query : core, start, rows);
		}

		public String getClassNumberByParent(String parent) {
			return lib.classes(parent);
		}

		public String getCampusList() {
			return lib.campuses();
		}

		public String getCollectionAddressListByLibId(Integer campusKey) {
			return lib.locations(campusKey);
		}

		public String getBookInforByMainKey(Long bookKey) {
			return lib.bookInfo(bookKey);
		}

		public String getBibliographicById(Integer dbKey) {
			return lib.bibliographic(dbKey);
		}

		public Integer getLocalBookCount(Long bookKey, String[] libIds) {
			return lib.copyCount(bookKey, "local");
		}

		public Integer getCanBorrowCount(Long bookKey, String[] libIds) {
			return lib.copyCount(bookKey, "shelf");
		}

		public Integer getHadBrorrowCount(Long bookKey) {
			return lib.copyCount(bookKey, "loaned");
		}

		public Integer getHistoryBrorrowCount(Long bookKey) {
			return lib.copyCount(bookKey, "ever");
		}

		public String getScoreMap(String bookKey, String readerBarCode) {
			return lib.scoreMap(bookKey, readerBarCode);
		}

		public void saveScore(String uuid, String readerBarCode, String readerName, String bookKey, String title,
				String docType, int score, String callNumber) {
			lib.saveScore(readerBarCode, bookKey, score);
		}

		public String validateReader(String id, String type, String password, Boolean fetchMoney) {
			return lib.validateReader(id, type, password);
		}

		public String getReaderInfor(String id, String type) {
			return lib.readerInfo(id, type);
		}

		public String updateReaderState(String readerBarCode, String state) {
			return lib.updateReaderState(readerBarCode, state);
		}

		public String updatePassword(String readerBarCode, String oldPassword, String newPassword) {
			return lib.updatePassword(readerBarCode, oldPassword, newPassword);
		}

		public String getCirculationLog(String readerBarCode, Integer start, Integer size, String startDate,
				String endDate, String sortField, String sortOrder, String[] types) {
			return lib.circulationLog(readerBarCode, start, size, startDate, endDate, sortField, sortOrder, types);
		}

		public String getHoldingsInformationByBookId(String autoId, Long bookKey, String[] libIds) {
			return lib.holdings(bookKey);
		}

		public String getCirculationInfoMapByBarCode(String barcode) {
			return lib.circulationInfo(barcode);
		}

		public String BespeakBook(String readerBarCode, String barcode) {
			return lib.bespeak(readerBarCode, barcode);
		}

		public String getBookLoansRanking(Integer start, Integer size, String classCode) {
			return lib.ranking("loans", start, size, classCode);
		}

		public String getBookBrowseRanking(Integer start, Integer size, String classCode) {
			return lib.ranking("views", start, size, classCode);
		}

		public String getBookScoreRanking(Integer start, Integer size, String state, String classCode) {
			return lib.ranking("score", start, size, classCode);
		}

		public String getOverdueNotices(String readerBarCode, Integer start, Integer size) {
			return lib.overdue(readerBarCode, start, size);
		}

		public String getBespokenReturnQueryResult(String readerBarCode, Integer libId, Integer start, Integer size) {
			return lib.arrivedReservations(readerBarCode, start, size);
		}

		public String getOrderListByOrderId(Integer orderId, Integer start, Integer size, String startDate, String keywords) {
			return lib.orderList(orderId, start, size, keywords);
		}

		public String getBookInforBySubKey(Integer libId, Long key) {
			return lib.orderBook(key);
		}

		public String commitRecommend(Long key, String readerBarCode, Integer dbKey, Integer count) {
			return lib.commitRecommend(key, readerBarCode, dbKey);
		}

		public String getRecommentListByReaderBarCode(Integer libId, String readerBarCode, Integer start, Integer size) {
			return lib.recommendations(readerBarCode, start, size);
		}

		public void removeRecommed(Integer libId, String readerBarCode, Long key) {
			lib.removeRecommendation(readerBarCode, key);
		}

		public String getBibliographicDatabaseList(Integer bookTypeKey, String docType, Integer start, Integer size) {
			return lib.bibliographicList(docType, start, size);
		}

		public String getNews(Integer start, Integer size) {
			return lib.news(start, size);
		}

		public String getNewsById(String id) {
			return lib.newsItem(id);
		}

		public String getUserBorrowedBooks(String readerBarCode, Integer currentPage, Integer pageSize, String startDate,
				String endDate) {
			return lib.borrowedBooks(readerBarCode, currentPage, pageSize, startDate, endDate);
		}
	}

	// ------------------------------------------------------------------ the library: data and state

	static final class Book {
		long key;
		String title, author, publisher, pubDate, isbn, callNo, summary;
		int dbKey, views;
		LocalDate entered;
		final List<Copy> copies = new ArrayList<>();
	}

	static final class Copy {
		String barcode, location;
		Book book;
	}

	static final class Reader {
		String barcode, card, password, name, sex, level, unit, phone;
		int limit;
		boolean lost;
	}

	static final class Loan {
		Copy copy;
		Reader reader;
		long borrowed;
		LocalDate due;
	}

	static final class Reservation {
		Copy copy;
		Reader reader;
		long made;
		Long notice;
	}

	static final class LogEntry {
		long time, seq;
		String type;
		Copy copy;
		Reader reader;
	}

	static final class Location {
		int campus;
		String code, name;
	}

	static final class OrderBook {
		int order, dbKey;
		long key;
		String title, author, publisher, date, isbn;
	}

	static final class Recommendation {
		long key, seq;
		Integer dbKey;
		String title, author, publisher, isbn, date, status, price, source;
		Reader reader;
	}

	static final class WebBook {
		String id, title, author, isbn, publisher, day, price, info;
	}

	static final class Library {
		static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
		static final int WEB_PAGE = 20;

		final Map<String, String> classes = new LinkedHashMap<>();
		final Map<Integer, String> campuses = new LinkedHashMap<>();
		final Map<String, Location> locations = new LinkedHashMap<>();
		final Map<Integer, String[]> bibDbs = new LinkedHashMap<>();
		final Map<Long, Book> books = new LinkedHashMap<>();
		final Map<String, Copy> copies = new LinkedHashMap<>();
		final List<Reader> readers = new ArrayList<>();
		final List<Loan> loans = new ArrayList<>();
		final Map<Long, Integer> pastLoans = new HashMap<>();
		final List<Reservation> reservations = new ArrayList<>();
		final List<LogEntry> log = new ArrayList<>();
		final Map<Long, Map<String, Integer>> scores = new LinkedHashMap<>();
		final List<Object[]> news = new ArrayList<>();
		final Map<Long, OrderBook> orderBooks = new LinkedHashMap<>();
		final List<Recommendation> recommendations = new ArrayList<>();
		final List<WebBook> webBooks = new ArrayList<>();
		long seq;
		long nextRecommendKey = 9001;

		// ---------------------------------------------------------- loading

		static Library load(Path file) throws IOException {
			Library lib = new Library();
			List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
			ZonedDateTime now = ZonedDateTime.now();
			LocalDate today = now.toLocalDate();
			List<String[]> deferred = new ArrayList<>();
			for (int n = 0; n < lines.size(); n++) {
				String line = lines.get(n);
				if (n == 0 && line.startsWith("\uFEFF")) {
					line = line.substring(1);
				}
				if (line.trim().isEmpty() || line.trim().startsWith("#")) {
					continue;
				}
				String[] f = line.split("\\|", -1);
				for (int i = 0; i < f.length; i++) {
					f[i] = f[i].trim();
				}
				try {
					switch (f[0]) {
					case "CLASS":
						lib.classes.put(f[1], f[2]);
						break;
					case "CAMPUS":
						lib.campuses.put(Integer.parseInt(f[1]), f[2]);
						break;
					case "LOC": {
						Location l = new Location();
						l.campus = Integer.parseInt(f[1]);
						l.code = f[2];
						l.name = f[3];
						lib.locations.put(l.code, l);
						break;
					}
					case "BIBDB":
						lib.bibDbs.put(Integer.parseInt(f[1]), new String[] { f[2], f[3] });
						break;
					case "BOOK": {
						Book b = new Book();
						b.key = Long.parseLong(f[1]);
						b.title = f[2];
						b.author = f[3];
						b.publisher = f[4];
						b.pubDate = f[5];
						b.isbn = f[6];
						b.callNo = f[7];
						b.dbKey = Integer.parseInt(f[8]);
						b.entered = today.minusDays(Integer.parseInt(f[9]));
						b.views = Integer.parseInt(f[10]);
						b.summary = f[11];
						lib.books.put(b.key, b);
						break;
					}
					case "COPY": {
						Book b = lib.books.get(Long.parseLong(f[1]));
						if (b == null) {
							throw new IllegalArgumentException("no book " + f[1]);
						}
						for (int i = 2; i < f.length; i++) {
							String[] bl = f[i].split("@");
							Copy c = new Copy();
							c.barcode = bl[0].trim();
							c.location = bl[1].trim();
							c.book = b;
							b.copies.add(c);
							lib.copies.put(c.barcode, c);
						}
						break;
					}
					case "READER": {
						Reader r = new Reader();
						r.barcode = f[1];
						r.card = f[2];
						r.password = f[3];
						r.name = f[4];
						r.sex = f[5];
						r.level = f[6];
						r.unit = f[7];
						r.limit = Integer.parseInt(f[8]);
						r.phone = f[9];
						lib.readers.add(r);
						break;
					}
					case "NEWS":
						lib.news.add(new Object[] { Long.parseLong(f[1]), now.minusDays(Integer.parseInt(f[2])).toInstant().toEpochMilli(), f[3], f[4] });
						break;
					case "ORDER": {
						OrderBook o = new OrderBook();
						o.order = Integer.parseInt(f[1]);
						o.key = Long.parseLong(f[2]);
						o.title = f[3];
						o.author = f[4];
						o.publisher = f[5];
						o.date = f[6];
						o.isbn = f[7];
						o.dbKey = Integer.parseInt(f[8]);
						lib.orderBooks.put(o.key, o);
						break;
					}
					case "WEB": {
						WebBook w = new WebBook();
						w.id = f[1];
						w.title = f[2];
						w.author = f[3];
						w.isbn = empty(f[4]) ? null : f[4]; // no ISBN: left out of the answer
						w.publisher = f[5];
						w.day = f[6];
						w.price = f[7];
						w.info = f[8];
						lib.webBooks.add(w);
						break;
					}
					case "LOAN": case "HIST": case "RESV": case "SCORE": case "RECO":
						deferred.add(f);
						break;
					default:
						throw new IllegalArgumentException("unknown record " + f[0]);
					}
				} catch (RuntimeException e) {
					throw new IOException(file + ":" + (n + 1) + ": " + e.getMessage(), e);
				}
			}
			for (String[] f : deferred) {
				try {
					lib.loadRelation(f, now, today);
				} catch (RuntimeException e) {
					throw new IOException(file + ": " + String.join("|", f) + ": " + e.getMessage(), e);
				}
			}
			return lib;
		}

		private void loadRelation(String[] f, ZonedDateTime now, LocalDate today) {
			switch (f[0]) {
			case "LOAN": {
				Loan l = new Loan();
				l.copy = copyOrFail(f[1]);
				l.reader = readerOrFail(f[2]);
				l.borrowed = now.minusDays(Integer.parseInt(f[3])).toInstant().toEpochMilli();
				l.due = today.plusDays(Integer.parseInt(f[4]));
				loans.add(l);
				addLog(l.borrowed, "J", l.copy, l.reader);
				break;
			}
			case "HIST": {
				Copy c = copyOrFail(f[1]);
				Reader r = readerOrFail(f[2]);
				pastLoans.merge(c.book.key, 1, Integer::sum);
				addLog(now.minusDays(Integer.parseInt(f[3])).toInstant().toEpochMilli(), "J", c, r);
				addLog(now.minusDays(Integer.parseInt(f[4])).toInstant().toEpochMilli(), "H", c, r);
				break;
			}
			case "RESV": {
				Reservation v = new Reservation();
				v.copy = copyOrFail(f[1]);
				v.reader = readerOrFail(f[2]);
				v.made = now.minusDays(Integer.parseInt(f[3])).toInstant().toEpochMilli();
				if (f.length > 4 && !f[4].isEmpty()) {
					v.notice = now.minusDays(Integer.parseInt(f[4])).toInstant().toEpochMilli();
				}
				reservations.add(v);
				addLog(v.made, "Y", v.copy, v.reader);
				break;
			}
			case "SCORE": {
				long key = Long.parseLong(f[1]);
				if (!books.containsKey(key)) {
					throw new IllegalArgumentException("no book " + f[1]);
				}
				scores.computeIfAbsent(key, k -> new LinkedHashMap<>()).put(readerOrFail(f[2]).barcode, Integer.parseInt(f[3]));
				break;
			}
			case "RECO": {
				Reader r = readerOrFail(f[1]);
				OrderBook o = orderBooks.get(Long.parseLong(f[2]));
				if (o == null) {
					throw new IllegalArgumentException("no order book " + f[2]);
				}
				Recommendation rec = fromOrder(o, r, o.dbKey);
				rec.status = f[3];
				recommendations.add(rec);
				break;
			}
			default:
				throw new IllegalArgumentException("unknown record " + f[0]);
			}
		}

		private Copy copyOrFail(String barcode) {
			Copy c = copies.get(barcode);
			if (c == null) {
				throw new IllegalArgumentException("no copy " + barcode);
			}
			return c;
		}

		private Reader readerOrFail(String barcode) {
			Reader r = readerByAny(barcode);
			if (r == null) {
				throw new IllegalArgumentException("no reader " + barcode);
			}
			return r;
		}

		private void addLog(long time, String type, Copy copy, Reader reader) {
			LogEntry e = new LogEntry();
			e.time = time;
			e.seq = seq++;
			e.type = type;
			e.copy = copy;
			e.reader = reader;
			log.add(e);
		}

		// ---------------------------------------------------------- helpers

		static LocalDate today() {
			return LocalDate.now();
		}

		static String day(long epochMs) {
			return DAY.format(Instant.ofEpochMilli(epochMs).atZone(ZoneId.systemDefault()));
		}

		static long startOfDay(LocalDate d) {
			return d.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
		}

		static LocalDate parseDay(String s) {
			if (s == null || s.trim().length() < 10) {
				return null;
			}
			try {
				return LocalDate.parse(s.trim().substring(0, 10), DAY);
			} catch (RuntimeException e) {
				return null;
			}
		}

		static boolean empty(String s) {
			return s == null || s.trim().isEmpty();
		}

		static String lower(String s) {
			return s == null ? "" : s.toLowerCase(Locale.ROOT);
		}

		/** True when every whitespace-separated word of keywords occurs in one of the fields. */
		static boolean matches(String keywords, String... fields) {
			if (empty(keywords)) {
				return true;
			}
			for (String word : keywords.trim().split("\\s+")) {
				String w = lower(word);
				boolean found = false;
				for (String f : fields) {
					if (lower(f).contains(w)) {
						found = true;
						break;
					}
				}
				if (!found) {
					return false;
				}
			}
			return true;
		}

		Reader readerByAny(String id) {
			if (empty(id)) {
				return null;
			}
			String s = id.trim();
			for (Reader r : readers) {
				if (r.barcode.equals(s)) {
					return r;
				}
			}
			for (Reader r : readers) {
				if (r.card.equals(s)) {
					return r;
				}
			}
			return null;
		}

		/** type "barCode": 读者条码; "callNo" or "" (or null): 借书证号; anything else: either. */
		Reader readerByType(String id, String type) {
			if (empty(id)) {
				return null;
			}
			String s = id.trim();
			String t = type == null ? "" : type.trim();
			for (Reader r : readers) {
				if (t.equalsIgnoreCase("barCode") ? r.barcode.equals(s)
						: (t.equalsIgnoreCase("callNo") || t.isEmpty()) ? r.card.equals(s) : (r.barcode.equals(s) || r.card.equals(s))) {
					return r;
				}
			}
			return null;
		}

		Book book(Long key) {
			return key == null ? null : books.get(key);
		}

		Book book(String key) {
			try {
				return empty(key) ? null : books.get(Long.parseLong(key.trim()));
			} catch (NumberFormatException e) {
				return null;
			}
		}

		Loan loanOf(Copy c) {
			for (Loan l : loans) {
				if (l.copy == c) {
					return l;
				}
			}
			return null;
		}

		int currentLoans(Reader r) {
			int n = 0;
			for (Loan l : loans) {
				if (l.reader == r) {
					n++;
				}
			}
			return n;
		}

		int loansEver(Book b) {
			int n = pastLoans.getOrDefault(b.key, 0);
			for (Loan l : loans) {
				if (l.copy.book == b) {
					n++;
				}
			}
			return n;
		}

		int totalScore(Book b) {
			int n = 0;
			Map<String, Integer> m = scores.get(b.key);
			if (m != null) {
				for (int s : m.values()) {
					n += s;
				}
			}
			return n;
		}

		static String message(String text) {
			return Json.write(Json.obj("errorMessage", text));
		}

		static String paged(List<?> all, Integer start, Integer size) {
			return Json.write(pagedMap(all, start, size));
		}

		/** {"pagination":{"totalPage":n,"totalRecord":m},"items":[...]} from offset start, size a page (default 10). */
		static Map<String, Object> pagedMap(List<?> all, Integer start, Integer size) {
			int n = size == null || size <= 0 ? 10 : size;
			int s = start == null || start < 0 ? 0 : start;
			int total = all.size();
			List<?> items = s >= total ? new ArrayList<>() : all.subList(s, Math.min(total, s + n));
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("pagination", Json.obj("totalPage", (total + n - 1) / n, "totalRecord", total));
			m.put("items", new ArrayList<>(items));
			return m;
		}

		// ---------------------------------------------------------- search and catalogue

		static final Pattern ENTRY_DAYS = Pattern.compile("NOW/DAY-(\\d+)DAY", Pattern.CASE_INSENSITIVE);

		synchronized String search(String query, Integer start, Integer rows) {
			String q = query == null ? "" : query.trim();
			List<Book> hits = new ArrayList<>(books.values());
			boolean byEntry = false;
			for (String clause : q.split("\\s+AND\\s+")) {
				String c = clause.trim();
				if (c.isEmpty()) {
					continue;
				}
				int colon = c.indexOf(':');
				String field = colon > 0 ? c.substring(0, colon).trim() : "all";
				String value = colon > 0 ? c.substring(colon + 1).trim() : c;
				if (value.length() >= 2 && value.startsWith("\"") && value.endsWith("\"")) {
					value = value.substring(1, value.length() - 1);
				}
				final String v = value;
				switch (field) {
				case "entryDate": {
					Matcher m = ENTRY_DAYS.matcher(v);
					if (m.find()) {
						LocalDate from = today().minusDays(Long.parseLong(m.group(1)));
						hits.removeIf(b -> b.entered.isBefore(from));
						byEntry = true;
					}
					break;
				}
				case "callNumberSearch": {
					String prefix = lower(v.endsWith("*") ? v.substring(0, v.length() - 1) : v);
					hits.removeIf(b -> !lower(b.callNo).startsWith(prefix));
					break;
				}
				case "locationId":
					hits.removeIf(b -> b.copies.stream().noneMatch(cp -> cp.location.equalsIgnoreCase(v)));
					break;
				case "title":
					hits.removeIf(b -> !matches(v, b.title));
					break;
				case "creator": case "author":
					hits.removeIf(b -> !matches(v, b.author));
					break;
				case "isbn":
					hits.removeIf(b -> !matches(v, b.isbn));
					break;
				default: // all: and anything unknown: any of the catalogue fields
					hits.removeIf(b -> !matches(v, b.title, b.author, b.publisher, b.isbn, b.callNo));
				}
			}
			if (byEntry) {
				hits.sort(Comparator.comparing((Book b) -> b.entered).reversed().thenComparingLong(b -> b.key));
			}
			List<Object> docs = new ArrayList<>();
			for (Book b : hits) {
				docs.add(Json.obj("document", Json.obj("title", b.title, "creator", b.author, "publisher", b.publisher,
						"isbn", b.isbn, "callNumber", b.callNo, "sourceId", String.valueOf(b.key),
						"entryDate", DAY.format(b.entered))));
			}
			Map<String, Object> out = new LinkedHashMap<>();
			out.put("error", false);
			out.putAll(pagedMap(docs, start, rows));
			return Json.write(out);
		}

		synchronized String classes(String parent) {
			List<Object> list = new ArrayList<>();
			if (parent == null || parent.trim().isEmpty() || parent.trim().equals("1") || parent.trim().equals("0")) {
				for (Map.Entry<String, String> e : classes.entrySet()) {
					list.add(Json.obj("分类名", e.getValue(), "索书号", e.getKey()));
				}
			}
			return Json.write(list);
		}

		synchronized String campuses() {
			List<Object> list = new ArrayList<>();
			for (Map.Entry<Integer, String> e : campuses.entrySet()) {
				list.add(Json.obj("馆键码", e.getKey(), "单位名", e.getValue()));
			}
			return Json.write(list);
		}

		synchronized String locations(Integer campus) {
			List<Object> list = new ArrayList<>();
			for (Location l : locations.values()) {
				if (campus == null || l.campus == campus) {
					list.add(Json.obj("部门名称", l.name, "馆藏地址", l.code, "馆键码", l.campus));
				}
			}
			return Json.write(list);
		}

		synchronized String bookInfo(Long key) {
			Book b = book(key);
			if (b == null) {
				return "";
			}
			return Json.write(Json.obj("主键码", b.key, "题名2", b.title, "责任者2", b.author, "出版者2", b.publisher,
					"出版日期", b.pubDate, "标准编码", b.isbn, "索书号A", b.callNo, "库键码", b.dbKey, "SUMMARYS", b.summary,
					"SCORE", totalScore(b)));
		}

		synchronized String bibliographic(Integer key) {
			String[] db = key == null ? null : bibDbs.get(key);
			if (db == null) {
				return "";
			}
			return Json.write(Json.obj("库键码", key, "书目库名", db[0], "文献类型", db[1]));
		}

		synchronized String bibliographicList(String docType, Integer start, Integer size) {
			List<Object> list = new ArrayList<>();
			for (Map.Entry<Integer, String[]> e : bibDbs.entrySet()) {
				if (empty(docType) || docType.trim().equals(e.getValue()[1])) {
					list.add(Json.obj("书目库名", e.getValue()[0], "库键码", e.getKey(), "文献类型", e.getValue()[1]));
				}
			}
			if (size != null && size > 0) {
				int s = start == null || start < 0 ? 0 : Math.min(start, list.size());
				list = new ArrayList<>(list.subList(s, Math.min(list.size(), s + size)));
			}
			return Json.write(list);
		}

		synchronized Integer copyCount(Long key, String what) {
			Book b = book(key);
			if (b == null) {
				return 0;
			}
			int loaned = 0;
			for (Copy c : b.copies) {
				if (loanOf(c) != null) {
					loaned++;
				}
			}
			switch (what) {
			case "local":
				return b.copies.size();
			case "shelf":
				return b.copies.size() - loaned;
			case "loaned":
				return loaned;
			default:
				return loansEver(b);
			}
		}

		synchronized String holdings(Long key) {
			Book b = book(key);
			List<Object> list = new ArrayList<>();
			if (b != null) {
				for (Copy c : b.copies) {
					Location l = locations.get(c.location);
					list.add(Json.obj("部门名称", l == null ? c.location : l.name, "馆藏地址", c.location,
							"单位名", l == null ? null : campuses.get(l.campus), "索书号", b.callNo, "条形码", c.barcode));
				}
			}
			return Json.write(list);
		}

		synchronized String circulationInfo(String barcode) {
			Copy c = barcode == null ? null : copies.get(barcode.trim());
			Loan l = c == null ? null : loanOf(c);
			if (l == null) {
				return "";
			}
			return Json.write(Json.obj("借书证号", l.reader.card, "读者条码", l.reader.barcode, "条形码", c.barcode,
					"外借时间", day(l.borrowed), "应归还时间", DAY.format(l.due)));
		}

		// ---------------------------------------------------------- rankings and lists

		synchronized String ranking(String by, Integer start, Integer size, String classCode) {
			String prefix = empty(classCode) ? "" : lower(classCode.trim().replace("*", ""));
			List<Object[]> rows = new ArrayList<>();
			for (Book b : books.values()) {
				if (!lower(b.callNo).startsWith(prefix)) {
					continue;
				}
				int n = by.equals("loans") ? loansEver(b) : by.equals("views") ? b.views : totalScore(b);
				if (n > 0) {
					rows.add(new Object[] { b, n });
				}
			}
			rows.sort(Comparator.comparingInt((Object[] row) -> -(Integer) row[1]).thenComparingLong(row -> ((Book) row[0]).key));
			List<Object> items = new ArrayList<>();
			for (Object[] row : rows) {
				Book b = (Book) row[0];
				if (by.equals("score")) {
					items.add(Json.obj("DOC_ID", b.key, "SCORE", row[1]));
				} else {
					items.add(Json.obj("主键码", b.key, "题名", b.title, "责任者", b.author, "出版者", b.publisher,
							by.equals("loans") ? "外借次数" : "浏览次数", row[1]));
				}
			}
			return paged(items, start, size);
		}

		synchronized String overdue(String readerBarCode, Integer start, Integer size) {
			Reader only = empty(readerBarCode) ? null : readerByAny(readerBarCode);
			LocalDate today = today();
			List<Loan> due = new ArrayList<>();
			for (Loan l : loans) {
				if (l.due.isBefore(today) && (empty(readerBarCode) || l.reader == only)) {
					due.add(l);
				}
			}
			due.sort(Comparator.comparing((Loan l) -> l.due).thenComparing(l -> l.copy.barcode));
			List<Object> items = new ArrayList<>();
			for (Loan l : due) {
				Book b = l.copy.book;
				items.add(Json.obj("主键码", b.key, "题名", b.title, "责任者", b.author, "出版者", b.publisher,
						"索书号", b.callNo, "条形码", l.copy.barcode, "读者条码", l.reader.barcode, "姓名", l.reader.name,
						"单位", l.reader.unit, "应归还时间", startOfDay(l.due)));
			}
			return paged(items, start, size);
		}

		synchronized String arrivedReservations(String readerBarCode, Integer start, Integer size) {
			Reader only = empty(readerBarCode) ? null : readerByAny(readerBarCode);
			List<Reservation> list = new ArrayList<>();
			for (Reservation v : reservations) {
				if (v.notice != null && (empty(readerBarCode) || v.reader == only)) {
					list.add(v);
				}
			}
			list.sort(Comparator.comparing((Reservation v) -> v.notice).reversed());
			List<Object> items = new ArrayList<>();
			for (Reservation v : list) {
				items.add(Json.obj("主键码", v.copy.book.key, "条形码", v.copy.barcode, "读者条码", v.reader.barcode,
						"姓名", v.reader.name, "单位", v.reader.unit, "通知时间", v.notice));
			}
			return paged(items, start, size);
		}

		synchronized String news(Integer start, Integer size) {
			List<Object[]> list = new ArrayList<>(news);
			list.sort((x, y) -> Long.compare((Long) y[1], (Long) x[1]));
			List<Object> items = new ArrayList<>();
			for (Object[] n : list) {
				items.add(Json.obj("ID", n[0], "TITLE", n[2], "ADD_TIME", n[1]));
			}
			return paged(items, start, size);
		}

		synchronized String newsItem(String id) {
			for (Object[] n : news) {
				if (String.valueOf(n[0]).equals(id == null ? null : id.trim())) {
					return Json.write(Json.obj("ID", n[0], "TITLE", n[2], "CONTENT", n[3], "ADD_TIME", n[1]));
				}
			}
			return "";
		}

		// ---------------------------------------------------------- readers

		synchronized String validateReader(String id, String type, String password) {
			Reader r = readerByType(id, type);
			if (r == null) {
				return Json.write(Json.obj("successed", false, "errorMessage", "读者不存在"));
			}
			if (r.lost) {
				return Json.write(Json.obj("successed", false, "errorMessage", "该证已挂失"));
			}
			if (!r.password.equals(password == null ? "" : password)) {
				return Json.write(Json.obj("successed", false, "errorMessage", "密码错误"));
			}
			return Json.write(Json.obj("successed", true));
		}

		synchronized String readerInfo(String id, String type) {
			Reader r = readerByType(id, type);
			if (r == null) {
				return "";
			}
			return Json.write(Json.obj("读者条码", r.barcode, "借书证号", r.card, "姓名", r.name, "性别", r.sex,
					"读者级别", r.level, "单位", r.unit, "可外借", r.limit, "已外借", currentLoans(r), "电话", r.phone,
					"状态", r.lost ? "挂失" : "正常"));
		}

		synchronized String updateReaderState(String readerBarCode, String state) {
			Reader r = readerByAny(readerBarCode);
			if (r == null) {
				return message("读者不存在");
			}
			String s = state == null ? "" : state.trim();
			if (s.equals("挂失") || s.equals("1")) {
				if (r.lost) {
					return message("该证已挂失");
				}
				r.lost = true;
				return message("挂失成功");
			}
			if (s.equals("正常") || s.equals("解挂") || s.equals("0")) {
				r.lost = false;
				return message("解挂成功");
			}
			return message("不支持的读者状态：" + s);
		}

		synchronized String updatePassword(String readerBarCode, String oldPassword, String newPassword) {
			Reader r = readerByAny(readerBarCode);
			if (r == null) {
				return message("读者不存在");
			}
			if (!r.password.equals(oldPassword == null ? "" : oldPassword)) {
				return message("原密码错误");
			}
			if (empty(newPassword)) {
				return message("新密码不能为空");
			}
			r.password = newPassword;
			return message("密码修改成功");
		}

		synchronized String circulationLog(String readerBarCode, Integer start, Integer size, String startDate,
				String endDate, String sortField, String sortOrder, String[] types) {
			Reader r = readerByAny(readerBarCode);
			LocalDate from = parseDay(startDate);
			LocalDate to = parseDay(endDate);
			List<String> wanted = types == null ? new ArrayList<>() : Arrays.asList(types);
			List<LogEntry> list = new ArrayList<>();
			for (LogEntry e : log) {
				if (r == null || e.reader != r) {
					continue;
				}
				if (!wanted.isEmpty() && !wanted.contains(e.type)) {
					continue;
				}
				LocalDate d = Instant.ofEpochMilli(e.time).atZone(ZoneId.systemDefault()).toLocalDate();
				if ((from != null && d.isBefore(from)) || (to != null && d.isAfter(to))) {
					continue;
				}
				list.add(e);
			}
			Comparator<LogEntry> byTime = Comparator.comparingLong((LogEntry e) -> e.time).thenComparingLong(e -> e.seq);
			list.sort("asc".equalsIgnoreCase(sortOrder == null ? "" : sortOrder.trim()) ? byTime : byTime.reversed());
			List<Object> items = new ArrayList<>();
			for (LogEntry e : list) {
				items.add(Json.obj("主键码", e.copy.book.key, "条形码", e.copy.barcode, "读者条码", e.reader.barcode,
						"处理时间", e.time, "操作类型", e.type));
			}
			return paged(items, start, size);
		}

		synchronized String borrowedBooks(String readerBarCode, Integer currentPage, Integer pageSize, String startDate,
				String endDate) {
			Reader r = readerByAny(readerBarCode);
			LocalDate from = parseDay(startDate);
			LocalDate to = parseDay(endDate);
			List<Loan> list = new ArrayList<>();
			for (Loan l : loans) {
				if (r == null || l.reader != r) {
					continue;
				}
				LocalDate d = Instant.ofEpochMilli(l.borrowed).atZone(ZoneId.systemDefault()).toLocalDate();
				if ((from != null && d.isBefore(from)) || (to != null && d.isAfter(to))) {
					continue;
				}
				list.add(l);
			}
			list.sort(Comparator.comparing((Loan l) -> l.due).thenComparing(l -> l.copy.barcode));
			List<Object> items = new ArrayList<>();
			for (Loan l : list) {
				Book b = l.copy.book;
				items.add(Json.obj("主键码", b.key, "题名", b.title, "责任者", b.author, "索书号", b.callNo,
						"条形码", l.copy.barcode, "外借时间", day(l.borrowed), "应归还时间", DAY.format(l.due),
						"超期", l.due.isBefore(today())));
			}
			int size = pageSize == null || pageSize <= 0 ? 10 : pageSize;
			int page = currentPage == null || currentPage < 1 ? 1 : currentPage;
			return paged(items, (page - 1) * size, size);
		}

		// ---------------------------------------------------------- scores, reservations, renewals

		synchronized String scoreMap(String bookKey, String readerBarCode) {
			Book b = book(bookKey);
			Reader r = readerByAny(readerBarCode);
			Map<String, Integer> m = b == null ? null : scores.get(b.key);
			Integer mine = m == null || r == null ? null : m.get(r.barcode);
			Map<String, Object> out = new LinkedHashMap<>();
			if (mine != null) {
				out.put("myScoreMap", Json.obj("score", mine));
			}
			return Json.write(out);
		}

		synchronized void saveScore(String readerBarCode, String bookKey, int score) {
			Book b = book(bookKey);
			Reader r = readerByAny(readerBarCode);
			if (b == null || r == null) {
				throw new IllegalArgumentException("unknown book or reader: " + bookKey + ", " + readerBarCode);
			}
			scores.computeIfAbsent(b.key, k -> new LinkedHashMap<>()).put(r.barcode, score);
		}

		synchronized String bespeak(String readerBarCode, String barcode) {
			Reader r = readerByAny(readerBarCode);
			if (r == null) {
				return message("读者不存在");
			}
			Copy c = barcode == null ? null : copies.get(barcode.trim());
			if (c == null) {
				return message("没有条形码为" + barcode + "的图书");
			}
			for (Reservation v : reservations) {
				if (v.copy == c) {
					return message("该书已被预约");
				}
			}
			Reservation v = new Reservation();
			v.copy = c;
			v.reader = r;
			v.made = System.currentTimeMillis();
			reservations.add(v);
			addLog(v.made, "Y", c, r);
			return message("预约成功");
		}

		synchronized String renewBooks(String barcode, String readerBarCode) {
			String code = barcode == null ? "" : barcode.trim();
			Copy c = copies.get(code);
			if (c == null) {
				return "续借失败：没有条形码为" + code + "的图书";
			}
			Reader r = readerByAny(readerBarCode);
			Loan l = loanOf(c);
			if (r == null || l == null || l.reader != r) {
				return "续借失败：该书不在您的借阅中";
			}
			if (l.due.isBefore(today())) {
				return "续借失败：该书已于" + DAY.format(l.due) + "到期，超期不能续借";
			}
			for (Reservation v : reservations) {
				if (v.copy == c && v.reader != r) {
					return "续借失败：该书已被他人预约";
				}
			}
			l.due = l.due.plusDays(30);
			addLog(System.currentTimeMillis(), "X", c, r);
			return "续借成功，新的应还日期：" + DAY.format(l.due);
		}

		// ---------------------------------------------------------- MARC

		synchronized String marc(String mainKey) {
			Book b = book(mainKey);
			if (b == null) {
				return "";
			}
			char fs = (char) 30, sf = (char) 31;
			List<String> fields = new ArrayList<>();
			fields.add("001  " + b.key);
			fields.add("010  " + sf + "a" + b.isbn);
			fields.add("2001 " + sf + "a" + b.title + sf + "f" + b.author);
			fields.add("210  " + sf + "c" + b.publisher + sf + "d" + b.pubDate);
			fields.add("330  " + sf + "a" + b.summary);
			fields.add("690  " + sf + "a" + b.callNo);
			return String.join(String.valueOf(fs), fields);
		}

		// ---------------------------------------------------------- order list and recommendations

		synchronized String orderList(Integer orderId, Integer start, Integer size, String keywords) {
			List<Object> items = new ArrayList<>();
			for (OrderBook o : orderBooks.values()) {
				if ((orderId == null || o.order == orderId) && matches(keywords, o.title + " " + o.author)) {
					items.add(Json.obj("键码", o.key, "题名", o.title, "责任者", o.author, "出版者", o.publisher,
							"出版日期", o.date, "标准编码", o.isbn, "库键码", o.dbKey));
				}
			}
			return paged(items, start, size);
		}

		synchronized String orderBook(Long key) {
			OrderBook o = key == null ? null : orderBooks.get(key);
			if (o == null) {
				return "";
			}
			return Json.write(Json.obj("键码", o.key, "库键码", o.dbKey, "题名", o.title, "责任者", o.author,
					"出版者", o.publisher, "出版日期", o.date, "标准编码", o.isbn));
		}

		private Recommendation fromOrder(OrderBook o, Reader r, Integer dbKey) {
			Recommendation rec = new Recommendation();
			rec.key = o.key;
			rec.seq = seq++;
			rec.dbKey = dbKey;
			rec.title = o.title;
			rec.author = o.author;
			rec.publisher = o.publisher;
			rec.isbn = o.isbn;
			rec.date = o.date;
			rec.reader = r;
			rec.status = "待处理";
			rec.source = "订单";
			return rec;
		}

		synchronized String commitRecommend(Long key, String readerBarCode, Integer dbKey) {
			Reader r = readerByAny(readerBarCode);
			if (r == null) {
				return message("读者不存在");
			}
			OrderBook o = key == null ? null : orderBooks.get(key);
			if (o == null) {
				return message("没有该书目");
			}
			for (Recommendation rec : recommendations) {
				if (rec.reader == r && rec.key == o.key) {
					return message("您已荐购过该书");
				}
			}
			recommendations.add(fromOrder(o, r, dbKey != null ? dbKey : o.dbKey));
			return message("荐购成功");
		}

		synchronized String commandOrderBook(String title, String author, String isbn, String publish, String publishDay,
				String bookSize, String information, String price, String page, String userCode, String source) {
			Reader r = readerByAny(userCode);
			if (r == null) {
				return "荐购失败：读者不存在，请先登录";
			}
			if (empty(title)) {
				return "荐购失败：题名不能为空";
			}
			for (Recommendation rec : recommendations) {
				if (rec.reader == r && (rec.title.equals(title.trim()) || (!empty(isbn) && isbn.trim().equals(rec.isbn)))) {
					return "您已荐购过该书";
				}
			}
			Recommendation rec = new Recommendation();
			rec.key = nextRecommendKey++;
			rec.seq = seq++;
			rec.title = title.trim();
			rec.author = author == null ? null : author.trim();
			rec.publisher = publish == null ? null : publish.trim();
			rec.isbn = isbn == null ? null : isbn.trim();
			rec.date = publishDay;
			rec.price = price;
			rec.reader = r;
			rec.status = "待处理";
			rec.source = empty(source) ? "网络推荐" : source.trim();
			recommendations.add(rec);
			return "荐购成功：《" + rec.title + "》已加入您的荐购列表";
		}

		synchronized String recommendations(String readerBarCode, Integer start, Integer size) {
			Reader r = readerByAny(readerBarCode);
			List<Recommendation> list = new ArrayList<>();
			for (Recommendation rec : recommendations) {
				if (r != null && rec.reader == r) {
					list.add(rec);
				}
			}
			list.sort(Comparator.comparingLong((Recommendation rec) -> rec.seq).reversed());
			List<Object> items = new ArrayList<>();
			for (Recommendation rec : list) {
				items.add(Json.obj("键码", rec.key, "书名", rec.title, "责任者", rec.author, "作者", rec.author,
						"出版社", rec.publisher, "ISBN", rec.isbn, "出版日期", rec.date, "库键码", rec.dbKey,
						"价格", rec.price, "来源", rec.source, "bookstatus", rec.status));
			}
			return paged(items, start, size);
		}

		synchronized void removeRecommendation(String readerBarCode, Long key) {
			Reader r = readerByAny(readerBarCode);
			if (r != null && key != null) {
				recommendations.removeIf(rec -> rec.reader == r && rec.key == key);
			}
		}

		// ---------------------------------------------------------- web books (getnet)

		synchronized String webSearch(String keywords, int page, String coverBase) {
			List<WebBook> hits = new ArrayList<>();
			for (WebBook w : webBooks) {
				if (matches(keywords, w.title, w.author, w.publisher, w.isbn)) {
					hits.add(w);
				}
			}
			int p = Math.max(1, page);
			List<Object> list = new ArrayList<>();
			for (int i = (p - 1) * WEB_PAGE; i < Math.min(hits.size(), p * WEB_PAGE); i++) {
				WebBook w = hits.get(i);
				list.add(Json.obj("count", hits.size(), "imgpath", coverBase + w.id + ".png", "title", w.title,
						"infor", w.info, "urlpath", w.id, "auther", w.author));
			}
			return Json.write(Json.obj("bookList", list));
		}

		synchronized String webBook(String id) {
			for (WebBook w : webBooks) {
				if (w.id.equals(id)) {
					return Json.write(Json.obj("title", w.title, "isbn", w.isbn, "auther", w.author, "publish", w.publisher,
							"publushDay", w.day, "price", w.price, "information", w.info));
				}
			}
			return null;
		}
	}

	// ------------------------------------------------------------------ JSON

	/** A small JSON writer: strings escaped, numbers and booleans bare, null map values left out. */
	static final class Json {
		static Map<String, Object> obj(Object... kv) {
			Map<String, Object> m = new LinkedHashMap<>();
			for (int i = 0; i + 1 < kv.length; i += 2) {
				m.put(String.valueOf(kv[i]), kv[i + 1]);
			}
			return m;
		}

		static String write(Object v) {
			StringBuilder sb = new StringBuilder();
			write(sb, v);
			return sb.toString();
		}

		private static void write(StringBuilder sb, Object v) {
			if (v == null) {
				sb.append("null");
			} else if (v instanceof String) {
				string(sb, (String) v);
			} else if (v instanceof Number || v instanceof Boolean) {
				sb.append(v);
			} else if (v instanceof Map) {
				sb.append('{');
				boolean first = true;
				for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
					if (e.getValue() == null) {
						continue; // a field with no value is left out
					}
					if (!first) {
						sb.append(',');
					}
					first = false;
					string(sb, String.valueOf(e.getKey()));
					sb.append(':');
					write(sb, e.getValue());
				}
				sb.append('}');
			} else if (v instanceof Collection) {
				sb.append('[');
				boolean first = true;
				for (Object o : (Collection<?>) v) {
					if (!first) {
						sb.append(',');
					}
					first = false;
					write(sb, o);
				}
				sb.append(']');
			} else {
				string(sb, String.valueOf(v));
			}
		}

		private static void string(StringBuilder sb, String s) {
			sb.append('"');
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				switch (c) {
				case '"': sb.append("\\\""); break;
				case '\\': sb.append("\\\\"); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '\t': sb.append("\\t"); break;
				case '\b': sb.append("\\b"); break;
				case '\f': sb.append("\\f"); break;
				default:
					if (c < 0x20 || c == '\u2028' || c == '\u2029') {
						sb.append(String.format("\\u%04x", (int) c));
					} else {
						sb.append(c);
					}
				}
			}
			sb.append('"');
		}
	}

	// ------------------------------------------------------------------ SOAP

	/** Just enough SOAP 1.1: the Body's first element is the call, its children the parameters. */
	static final class Soap {
		static final String ENV_NS = "http://schemas.xmlsoap.org/soap/envelope/";
		static final Pattern BODY_OPEN = Pattern.compile("<(?:[\\w.\\-]+:)?Body\\b[^>]*>", Pattern.CASE_INSENSITIVE);
		static final Pattern BODY_CLOSE = Pattern.compile("</(?:[\\w.\\-]+:)?Body\\s*>", Pattern.CASE_INSENSITIVE);
		static final Pattern START = Pattern.compile("<(?:([\\w.\\-]+):)?([\\w.\\-]+)((?:\\s+[^>]*?)?)\\s*(/?)>");
		static final Pattern NIL = Pattern.compile("(?:^|\\s)(?:[\\w.\\-]+:)?nil\\s*=\\s*[\"'](?:true|1)[\"']");

		static final class Call {
			String method, namespace;
			final Map<String, String> named = new LinkedHashMap<>();
			final List<String> positional = new ArrayList<>();

			/** The parameter by its name (prefix ignored), else by its position. */
			String arg(String name, int position) {
				if (named.containsKey(name)) {
					return named.get(name);
				}
				for (Map.Entry<String, String> e : named.entrySet()) {
					if (e.getKey().equalsIgnoreCase(name)) {
						return e.getValue();
					}
				}
				return position < positional.size() ? positional.get(position) : null;
			}
		}

		/**
		 * Unlike an XML parser, this cuts the Body out with regular expressions and reads only its
		 * first element and that element's direct parameters. Markup inside a parameter stays in
		 * its string value rather than being parsed as children.
		 */
		static Call parse(String xml) {
			Matcher open = BODY_OPEN.matcher(xml);
			if (!open.find()) {
				throw new IllegalArgumentException("no SOAP Body");
			}
			int from = open.end();
			int to = xml.length();
			Matcher close = BODY_CLOSE.matcher(xml);
			while (close.find(from)) {
				to = close.start();
				from = close.end();
			}
			String body = xml.substring(open.end(), to);
			int at = nextElement(body, 0);
			if (at < 0) {
				throw new IllegalArgumentException("empty SOAP Body");
			}
			Matcher m = START.matcher(body);
			m.region(at, body.length());
			if (!m.lookingAt()) {
				throw new IllegalArgumentException("bad element in SOAP Body");
			}
			Call call = new Call();
			String prefix = m.group(1);
			call.method = m.group(2);
			call.namespace = namespace(m.group(3), prefix);
			if (call.namespace == null) {
				call.namespace = namespace(xml.substring(0, open.end()), prefix);
			}
			if (!m.group(4).isEmpty()) {
				return call;
			}
			String qname = prefix == null ? call.method : prefix + ":" + call.method;
			int end = body.lastIndexOf("</" + qname);
			String inner = body.substring(m.end(), end < m.end() ? body.length() : end);
			int pos = 0;
			while ((pos = nextElement(inner, pos)) >= 0) {
				Matcher p = START.matcher(inner);
				p.region(pos, inner.length());
				if (!p.lookingAt()) {
					break;
				}
				String name = p.group(2);
				String value;
				if (!p.group(4).isEmpty()) {
					value = "";
					pos = p.end();
				} else {
					String pq = p.group(1) == null ? name : p.group(1) + ":" + name;
					int ce = inner.indexOf("</" + pq, p.end());
					if (ce < 0) {
						throw new IllegalArgumentException("unclosed parameter " + pq);
					}
					value = unescape(inner.substring(p.end(), ce));
					int gt = inner.indexOf('>', ce);
					pos = gt < 0 ? inner.length() : gt + 1;
				}
				// xsi:nil is recognised under any prefix, without the check a namespace-aware
				// parser makes that the prefix is bound to the XML Schema instance namespace.
				if (NIL.matcher(p.group(3)).find()) {
					value = null;
				}
				if (!call.named.containsKey(name)) {
					call.named.put(name, value);
				}
				call.positional.add(value);
			}
			return call;
		}

		/** Index of the next start tag at or after pos, skipping comments, PIs and text; -1 if none. */
		private static int nextElement(String s, int pos) {
			while (true) {
				int lt = s.indexOf('<', pos);
				if (lt < 0 || lt + 1 >= s.length()) {
					return -1;
				}
				if (s.startsWith("<!--", lt)) {
					int e = s.indexOf("-->", lt);
					if (e < 0) {
						return -1;
					}
					pos = e + 3;
				} else if (s.charAt(lt + 1) == '?' || s.charAt(lt + 1) == '!' || s.charAt(lt + 1) == '/') {
					int e = s.indexOf('>', lt);
					if (e < 0) {
						return -1;
					}
					pos = e + 1;
				} else {
					return lt;
				}
			}
		}

		private static String namespace(String attributes, String prefix) {
			String attr = prefix == null ? "xmlns" : "xmlns:" + Pattern.quote(prefix);
			Matcher m = Pattern.compile("(?:^|\\s)" + attr + "\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')").matcher(attributes);
			String found = null;
			while (m.find()) {
				found = unescape(m.group(1) != null ? m.group(1) : m.group(2));
			}
			return found;
		}

		/**
		 * An XML parser rejects an undeclared entity or a bare '&'; here such text is copied
		 * through unchanged.
		 */
		static String unescape(String s) {
			StringBuilder sb = new StringBuilder();
			int i = 0;
			while (i < s.length()) {
				if (s.startsWith("<![CDATA[", i)) {
					int e = s.indexOf("]]>", i);
					int stop = e < 0 ? s.length() : e;
					sb.append(s, i + 9, stop);
					i = e < 0 ? s.length() : e + 3;
					continue;
				}
				char c = s.charAt(i);
				if (c == '&') {
					int semi = s.indexOf(';', i);
					if (semi > i && semi - i <= 10) {
						String ent = s.substring(i + 1, semi);
						String rep = null;
						switch (ent) {
						case "lt": rep = "<"; break;
						case "gt": rep = ">"; break;
						case "amp": rep = "&"; break;
						case "quot": rep = "\""; break;
						case "apos": rep = "'"; break;
						default:
							try {
								if (ent.startsWith("#x") || ent.startsWith("#X")) {
									rep = new String(Character.toChars(Integer.parseInt(ent.substring(2), 16)));
								} else if (ent.startsWith("#")) {
									rep = new String(Character.toChars(Integer.parseInt(ent.substring(1))));
								}
							} catch (IllegalArgumentException e) {
								rep = null;
							}
						}
						if (rep != null) {
							sb.append(rep);
							i = semi + 1;
							continue;
						}
					}
				}
				sb.append(c);
				i++;
			}
			return sb.toString();
		}

		static String escape(String s) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < s.length(); i++) {
				char c = s.charAt(i);
				switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&apos;"); break;
				default:
					if (c < 0x20 && c != '\t' && c != '\n' && c != '\r') {
						sb.append("&#").append((int) c).append(';');
					} else {
						sb.append(c);
					}
				}
			}
			return sb.toString();
		}

		static String response(Call call, String result) {
			String ns = call.namespace == null ? "" : call.namespace;
			StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
					.append("<soap:Envelope xmlns:soap=\"").append(ENV_NS).append("\"><soap:Body>")
					.append("<ns:").append(call.method).append("Response xmlns:ns=\"").append(escape(ns)).append("\">");
			if (result == null) {
				sb.append("<return xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:nil=\"true\"/>");
			} else {
				sb.append("<return>").append(escape(result)).append("</return>");
			}
			return sb.append("</ns:").append(call.method).append("Response></soap:Body></soap:Envelope>").toString();
		}

		static String fault(String code, String text) {
			return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV_NS + "\"><soap:Body>"
					+ "<soap:Fault><faultcode>soap:" + code + "</faultcode><faultstring>" + escape(text == null ? "" : text)
					+ "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
		}
	}

	// ------------------------------------------------------------------ cover image

	/** One small placeholder PNG (a 32x40 book cover), built in code. */
	static final class Png {
		static final byte[] COVER = cover();

		private static byte[] cover() {
			int w = 32, h = 40;
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			for (int y = 0; y < h; y++) {
				raw.write(0); // filter: none
				for (int x = 0; x < w; x++) {
					boolean border = x < 2 || y < 2 || x >= w - 2 || y >= h - 2;
					boolean spine = x >= 4 && x < 7;
					boolean label = y >= 10 && y < 16 && x >= 10 && x < 28;
					int rgb = border ? 0x30475E : spine ? 0x8B2E2E : label ? 0xF2E8CF : 0xB5432F;
					raw.write(rgb >> 16);
					raw.write((rgb >> 8) & 0xFF);
					raw.write(rgb & 0xFF);
				}
			}
			Deflater deflater = new Deflater();
			deflater.setInput(raw.toByteArray());
			deflater.finish();
			ByteArrayOutputStream z = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			while (!deflater.finished()) {
				z.write(buf, 0, deflater.deflate(buf));
			}
			deflater.end();
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			png.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n' }, 0, 8);
			byte[] ihdr = { 0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0 }; // 8-bit RGB
			chunk(png, "IHDR", ihdr);
			chunk(png, "IDAT", z.toByteArray());
			chunk(png, "IEND", new byte[0]);
			return png.toByteArray();
		}

		private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
			byte[] t = type.getBytes(StandardCharsets.US_ASCII);
			int n = data.length;
			out.write(n >>> 24);
			out.write(n >>> 16);
			out.write(n >>> 8);
			out.write(n);
			out.write(t, 0, 4);
			out.write(data, 0, n);
			CRC32 crc = new CRC32();
			crc.update(t);
			crc.update(data);
			long c = crc.getValue();
			out.write((int) (c >>> 24));
			out.write((int) (c >>> 16));
			out.write((int) (c >>> 8));
			out.write((int) c);
		}
	}
}
