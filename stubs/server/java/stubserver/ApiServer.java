/*
 * A small working replacement of the app's HTTP API, for tests and local runs.
 *
 * State lives in memory, seeded from seed.json on the class path. Login checks the password and
 * issues a token; every other call must carry "Authorization: Bearer <token>" (HTTP 401
 * otherwise). Answers are JSON with the app's model field names: {"status", "message", "data"}.
 * Refusals of the app's own rules (wrong password, unknown id, short stock) come as HTTP 200 with
 * that status in the body, so the app's DAOs surface the message.
 *
 * Run alone: java ... stubserver.ApiServer [port] (default: the port of -Dsyntera.api.url, else
 * 8089). Endpoints: POST auth/login, GET category, POST product, POST customer/list
 * (?suratJalanId=), POST customer/create, POST customer/update, GET region?type=&id=,
 * POST surat-jalan/list, POST surat-jalan/create, POST surat-jalan/update, POST order/check-stock,
 * POST order/payment, POST order/history, POST order/detail, POST order/void,
 * POST order/print-receipt.
 */
package stubserver;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.google.gson.*;
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.*;
import java.util.stream.*;

public final class ApiServer {
  private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
  private static final List<String> LEVELS = List.of("Provinsi", "Kabupaten/Kota", "Kecamatan", "Kelurahan/Desa");
  private static final List<String> CUSTOMER_FIELDS = List.of("nama", "telepon", "email", "tanggal_lahir", "alamat",
      "kodepos", "jenkel", "ktp", "provinsi_id", "kabupaten_id", "kecamatan_id", "kelurahan_id");
  private static HttpServer running;
  private final JsonObject db;
  private final Map<String, JsonObject> tokens = new HashMap<>();

  /**
   * Fills in what seed.json leaves out: regions come as id -> name (the id's length gives the
   * level, its prefix the parent), customers without region names or null fields, orders without
   * status labels.
   */
  private ApiServer(JsonObject db) {
    this.db = db;
    List<Integer> lengths = List.of(0, 2, 4, 6, 10);
    var regions = new JsonArray();
    db.getAsJsonObject("regions").entrySet().forEach(r -> {
      var id = r.getKey();
      int level = lengths.indexOf(id.length()) - 1;
      regions.add(obj("id", id, "nama", r.getValue(), "level", LEVELS.get(level), "parent", id.substring(0, lengths.get(level))));
    });
    db.add("regions", regions);
    db.add("customers", array(rows("customers").map(c -> fill(obj("id", c.get("id"), "outlet_id", c.get("outlet_id")), c))));
    rows("orders").forEach(o -> setStatus(o, i(o, "status")));
  }

  public static void main(String[] args) throws IOException {
    int port = args.length > 0 ? Integer.parseInt(args[0]) : defaultPort();
    serve(port);
    System.out.println("ApiServer listening on http://127.0.0.1:" + port + "/");
  }

  /** Starts the server on syntera.api.url's port unless that port is already served (e.g. by another sandbox's copy). */
  public static synchronized void startDefault() {
    if (running != null) return;
    try {
      running = serve(defaultPort());
    } catch (BindException alreadyServed) {
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  private static int defaultPort() {
    int port = URI.create(System.getProperty("syntera.api.url", "http://127.0.0.1:8089/")).getPort();
    return port < 0 ? 80 : port;
  }

  private static HttpServer serve(int port) throws IOException {
    var server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    try (Reader in = new InputStreamReader(ApiServer.class.getResourceAsStream("/seed.json"), UTF_8)) {
      server.createContext("/", new ApiServer(JsonParser.parseReader(in).getAsJsonObject())::handle);
    }
    server.setExecutor(Executors.newCachedThreadPool(r -> {
      var thread = new Thread(r, "api-server");
      thread.setDaemon(true);
      return thread;
    }));
    server.start();
    return server;
  }

  private void handle(HttpExchange ex) throws IOException {
    int code = 200;
    JsonObject out;
    try {
      var route = ex.getRequestMethod() + " " + ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
      var text = new String(ex.getRequestBody().readAllBytes(), UTF_8);
      var body = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
      var query = query(ex.getRequestURI().getRawQuery());
      synchronized (this) {
        var user = tokens.get(String.valueOf(ex.getRequestHeaders().getFirst("Authorization")));
        if (user == null && !route.equals("POST auth/login")) out = msg(code = 401, "Unauthenticated");
        else if ((out = route(route, body, query, user)) == null) out = msg(code = 404, "Endpoint tidak ditemukan");
      }
    } catch (RuntimeException e) {
      out = msg(code = 400, "Permintaan tidak valid: " + e.getMessage());
    }
    var bytes = GSON.toJson(out).getBytes(UTF_8);
    ex.getResponseHeaders().set("Content-Type", "application/json");
    ex.sendResponseHeaders(code, bytes.length);
    try (var os = ex.getResponseBody()) {
      os.write(bytes);
    }
  }

  private JsonObject route(String route, JsonObject b, Map<String, String> q, JsonObject user) {
    return switch (route) {
      case "POST auth/login" -> login(b);
      case "GET category" -> ok(db.get("categories"));
      case "POST product" -> ok(filter("products", p -> Stream.of("gudang", "kategori")
          .allMatch(k -> i(b, k + "Id") == 0 || i(b, k + "Id") == i(p, k + "_id"))));
      case "POST customer/list" -> customers(b, q.get("suratJalanId"));
      case "POST customer/create", "POST customer/update" -> save(route, b, "customers", "nama", "Nama pelanggan",
          "Pelanggan", () -> obj("id", nextId("customers"), "outlet_id", i(user, "id")), c -> fill(c, b));
      case "GET region" -> regions(q.get("type"), q.get("id"));
      case "POST surat-jalan/list" -> ok(filter("surat_jalan", n ->
          s(n, "distributor_id").equals(Objects.toString(s(b, "distributorId"), s(user, "distribusi_id")))));
      case "POST surat-jalan/create", "POST surat-jalan/update" -> save(route, b, "surat_jalan", "nomor_surat_jalan",
          "Nomor surat jalan", "Surat jalan", () -> obj("id", nextId("surat_jalan"), "tanggal", LocalDate.now().toString(),
              "distributor_id", i(user, "distribusi_id"), "pelanggan_ids", new JsonArray()),
          n -> n.addProperty("nomor_surat_jalan", s(b, "nomor_surat_jalan")));
      case "POST order/check-stock" ->
          Objects.requireNonNullElse(stockProblem(b.getAsJsonArray("cartItems")), msg(200, "Stok tersedia"));
      case "POST order/payment" -> payment(b, user);
      case "POST order/history" -> ok(array(rows("orders").filter(o -> {
        String day = s(o, "tanggal").substring(0, 10), from = s(b, "startDate"), to = s(b, "endDate");
        return s(o, "sales_id").equals(s(b, "salesId"))
            && (from == null || day.compareTo(from) >= 0) && (to == null || day.compareTo(to) <= 0);
      }).map(this::historyOf)));
      case "POST order/detail" -> onOrder(b, o -> ok(copy(o, historyOf(o), "catatan", "orders", "payments")));
      case "POST order/void" -> onOrder(b, o -> voidOrder(o, b));
      case "POST order/print-receipt" -> onOrder(b, this::receipt);
      default -> null;
    };
  }

  private JsonObject login(JsonObject b) {
    var u = find("users", "username", s(b, "username"));
    if (u == null || !s(u, "password").equals(s(b, "password"))) return msg(401, "Username atau password salah");
    var token = UUID.randomUUID().toString();
    tokens.put("Bearer " + token, u);
    var user = u.deepCopy();
    user.remove("username");
    user.remove("password");
    return reply(200, "Login berhasil", obj("access_token", token, "user", user));
  }

  private JsonObject customers(JsonObject b, String suratJalanId) {
    boolean all = suratJalanId == null || suratJalanId.equals("0");
    var note = all ? null : find("surat_jalan", "id", suratJalanId);
    if (!all && note == null) return msg(404, "Surat jalan tidak ditemukan");
    return ok(filter("customers", c ->
        s(c, "outlet_id").equals(s(b, "outlet_id")) && (all || note.getAsJsonArray("pelanggan_ids").contains(c.get("id")))));
  }

  private JsonObject regions(String type, String parent) {
    if (!LEVELS.contains(type)) return msg(400, "Jenis wilayah tidak dikenal: " + type);
    return ok(filter("regions", r -> type.equals(s(r, "level")) && (type.equals(LEVELS.get(0)) || s(r, "parent").equals(parent))));
  }

  /** Create (a row from fresh) or update (the row with b's id) of a customer or delivery note. */
  private JsonObject save(String route, JsonObject b, String table, String required, String requiredLabel, String label,
      Supplier<JsonObject> fresh, Consumer<JsonObject> write) {
    var value = s(b, required);
    if (value == null || value.isBlank()) return msg(400, requiredLabel + " harus diisi");
    boolean create = route.endsWith("create");
    var row = create ? insert(table, fresh.get()) : find(table, "id", s(b, "id"));
    if (row == null) return msg(404, label + " tidak ditemukan");
    write.accept(row);
    return reply(200, label + " berhasil " + (create ? "ditambahkan" : "diperbarui"), row);
  }

  /** Copies b's customer fields into c and names its regions. */
  private JsonObject fill(JsonObject c, JsonObject b) {
    copy(b, c, CUSTOMER_FIELDS.toArray(String[]::new));
    for (String k : CUSTOMER_FIELDS.subList(8, 12)) {
      var region = find("regions", "id", s(b, k));
      c.addProperty(k.replace("_id", "_text"), region == null ? null : s(region, "nama"));
    }
    return c;
  }

  /** The refusal for an empty cart or its first line naming an unknown product or more than its stock. */
  private JsonObject stockProblem(JsonArray lines) {
    if (lines == null || lines.isEmpty()) return msg(400, "Keranjang kosong");
    for (JsonElement e : lines) {
      var p = product(e);
      if (p == null) return msg(404, "Produk tidak ditemukan");
      if (i(e, "quantity") > i(p, "stok")) return msg(400, "Stok " + s(p, "nama") + " tidak mencukupi");
    }
    return null;
  }

  private JsonObject payment(JsonObject b, JsonObject user) {
    JsonArray lines = b.getAsJsonArray("orders"), saved = new JsonArray();
    var problem = stockProblem(lines);
    if (problem != null) return problem;
    long total = 0;
    for (JsonElement e : lines) {
      var p = addStock(e, -1);
      total += Math.round(i(e, "quantity") * d(p, "harga_jual"));
      saved.add(obj("product", p.deepCopy(), "quantity", i(e, "quantity")));
    }
    var payments = b.has("payments") ? b.getAsJsonArray("payments") : new JsonArray();
    boolean credit = false;
    for (JsonElement e : payments) credit |= !Objects.toString(s(e, "dueDate"), "").isEmpty();
    int id = nextId("orders");
    var o = insert("orders", obj("id", id, "kode_transaksi", String.format("TRX%05d", id),
        "tanggal", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")),
        "sales_id", i(user, "id"), "pelanggan_id", b.get("pelangganId"), "surat_jalan_id", b.get("suratJalanId"),
        "catatan", b.get("notes"), "total", total, "orders", saved, "payments", payments));
    setStatus(o, credit ? 0 : 1);
    return reply(200, "Transaksi berhasil disimpan", copy(o, new JsonObject(), "id", "kode_transaksi"));
  }

  private JsonObject historyOf(JsonObject o) {
    var c = find("customers", "id", s(o, "pelanggan_id"));
    var h = copy(o, new JsonObject(), "id", "kode_transaksi", "tanggal", "status", "status_label", "total");
    h.addProperty("nama_pelanggan", c == null ? "Umum" : s(c, "nama"));
    h.addProperty("alamat_pelanggan", Objects.toString(s(c, "alamat"), "-"));
    var names = db.getAsJsonObject("payment_methods");
    h.addProperty("metode_pembayaran", o.getAsJsonArray("payments").asList().stream().map(e -> s(e, "paymentId"))
        .map(id -> names.get(id) == null ? id : names.get(id).getAsString()).distinct().collect(Collectors.joining(", ")));
    return h;
  }

  private JsonObject onOrder(JsonObject b, Function<JsonObject, JsonObject> action) {
    var o = find("orders", "id", s(b, "id"));
    return o == null ? msg(404, "Transaksi " + s(b, "id") + " tidak ditemukan") : action.apply(o);
  }

  private JsonObject voidOrder(JsonObject o, JsonObject b) {
    if (i(o, "status") == 2) return msg(400, "Transaksi sudah dibatalkan");
    o.getAsJsonArray("orders").forEach(e -> addStock(e, 1));
    setStatus(o, 2);
    o.add("alasan_void", b.get("reason"));
    return msg(200, "Transaksi berhasil dibatalkan");
  }

  private JsonObject receipt(JsonObject o) {
    var h = historyOf(o);
    var rule = "-".repeat(32) + "\n";
    var r = new StringBuilder(String.join("\n", "STRUK", s(o, "kode_transaksi"), s(o, "tanggal"),
        "Pelanggan: " + s(h, "nama_pelanggan"), rule));
    for (JsonElement e : o.getAsJsonArray("orders")) {
      var p = e.getAsJsonObject().getAsJsonObject("product");
      int n = i(e, "quantity");
      r.append(s(p, "nama") + "\n" + n + " x " + rupiah(d(p, "harga_jual")) + " = " + rupiah(n * d(p, "harga_jual")) + "\n");
    }
    r.append(rule + "Total: Rp. " + rupiah(d(o, "total")) + "\nPembayaran: " + s(h, "metode_pembayaran")
        + "\nStatus: " + s(o, "status_label") + "\n");
    return obj("status", 200, "message", "OK", "data", r.toString(), "errors", null);
  }

  private static void setStatus(JsonObject o, int status) {
    o.addProperty("status", status);
    o.addProperty("status_label", List.of("Belum Lunas", "Lunas", "Void").get(status));
  }

  private JsonObject product(JsonElement line) {
    var p = line.getAsJsonObject().getAsJsonObject("product");
    return p == null ? null : find("products", "id", s(p, "id"));
  }

  /** Adds sign x the line's quantity to its product's stock; returns the product (null if unknown). */
  private JsonObject addStock(JsonElement line, int sign) {
    var p = product(line);
    if (p != null) p.addProperty("stok", i(p, "stok") + sign * i(line, "quantity"));
    return p;
  }

  private Stream<JsonObject> rows(String table) { return db.getAsJsonArray(table).asList().stream().map(JsonElement::getAsJsonObject); }

  private JsonObject find(String table, String key, String value) {
    return value == null ? null : rows(table).filter(r -> value.equals(s(r, key))).findFirst().orElse(null);
  }

  private JsonArray filter(String table, Predicate<JsonObject> keep) { return array(rows(table).filter(keep)); }

  private int nextId(String table) { return rows(table).mapToInt(r -> i(r, "id")).max().orElse(0) + 1; }

  private JsonObject insert(String table, JsonObject row) {
    db.getAsJsonArray(table).add(row);
    return row;
  }

  private static JsonArray array(Stream<? extends JsonElement> items) {
    return items.collect(JsonArray::new, JsonArray::add, JsonArray::addAll);
  }

  /** An object of the given keys and values (JSON, number, string or null). */
  private static JsonObject obj(Object... keysAndValues) {
    var o = new JsonObject();
    for (int k = 0; k < keysAndValues.length; k += 2) {
      Object v = keysAndValues[k + 1];
      o.add((String) keysAndValues[k], v instanceof JsonElement e ? e : GSON.toJsonTree(v));
    }
    return o;
  }

  /** Copies from's keys into to (absent ones as null). */
  private static JsonObject copy(JsonObject from, JsonObject to, String... keys) {
    for (String k : keys) to.add(k, from.get(k));
    return to;
  }

  private static JsonObject reply(int status, String message, JsonElement data) {
    return obj("status", status, "message", message, "data", data);
  }

  private static JsonObject msg(int status, String message) { return reply(status, message, null); }

  private static JsonObject ok(JsonElement data) { return reply(200, "OK", data); }

  /** A field as text; numbers read as their integer text when whole ("1", not "1.0"). */
  private static String s(JsonElement o, String key) {
    JsonElement e = o == null ? null : o.getAsJsonObject().get(key);
    if (e == null || !e.isJsonPrimitive()) return null;
    if (e.getAsJsonPrimitive().isNumber()) {
      double v = e.getAsDouble();
      return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }
    return e.getAsString();
  }

  private static double d(JsonElement o, String key) {
    var v = s(o, key);
    return v == null || v.isEmpty() || v.equals("null") ? 0 : Double.parseDouble(v);
  }

  private static int i(JsonElement o, String key) { return (int) d(o, key); }

  private static String rupiah(double amount) {
    return String.format(Locale.ROOT, "%,d", Math.round(amount)).replace(',', '.');
  }

  private static Map<String, String> query(String raw) {
    Map<String, String> out = new HashMap<>();
    if (raw != null) for (String pair : raw.split("&")) {
      String[] kv = pair.split("=", 2);
      out.put(URLDecoder.decode(kv[0], UTF_8), URLDecoder.decode(kv.length > 1 ? kv[1] : "", UTF_8));
    }
    return out;
  }
}
