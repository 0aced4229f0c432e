package camera;

import com.pelbevex.tool.ErrorType;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stands in for the Wi-Fi action camera (an Ambarella-style device) that the app drives. It is no
 * rebuild of the device: it speaks what {@code com.pelbevex.tool.MyClient} speaks, on 127.0.0.1 only.
 * <ul>
 * <li>Control, TCP 7878: JSON requests, each optionally followed by CRLF (other text is skipped). Each is
 * answered with one JSON object carrying {@code msg_id} and {@code rval} (0, or a negative
 * {@link ErrorType} code: bad token -4, unknown setting -24, value not offered -13, unknown file -26,
 * not now -14, photo while recording -20, card full -17, no thumbnail -1). Notifications are msg 7: {@code start_video_record},
 * {@code video_record_complete}, {@code photo_taken}, or any type through {@link #sendNotification}.</li>
 * <li>Data, TCP 8787: the thumbnail of msg 1025 goes on the newest data connection, which then closes.</li>
 * <li>HTTP, port 80: the card's files at {@code http://127.0.0.1/DCIM/100MEDIA/<file>}.</li>
 * </ul>
 * Messages: 257/258 session (the session's token in {@code param}, a new one after 258, 1537 or a restart); 1/2 get/set a setting ({@code type}, {@code param});
 * 3 all settings ({@code param: [{key: value}, ...]}); 9 options; 11 device info; 13 battery; 4 format (empties
 * the card); 5 free space in KB ({@code type} "total" for the card size); 6 file count ({@code type} "video",
 * "photo" or "total"); 1282 listing ({@code /tmp/fuse_d/DCIM/} answers its sub-folders such as
 * {@code 100MEDIA/}); 1026 media info; 1281 delete (with the file's {@code _thm} copy and {@code .THM});
 * 259/260 view finder; 513/514/515 record start, stop (adds a video to the card), time in seconds;
 * 769 photo (adds a photo to the card); 1025 thumbnail; 1537 restart Wi-Fi (ends the session).
 * <p>
 * Its answers come from its state (settings and their options, battery, recording) and from its card:
 * a temporary folder holding {@code DCIM/100MEDIA}, filled from the sample media in
 * {@code stubs/camera/sample} and deleted by {@link #stop()}. Free space is the card size less its files.
 * <p>
 * Settings: a value and its options for every tag of {@code SettingType.PARAMS} and
 * {@code AdvancedSettingType.PARAMS} (the switches take "On" and "Off"), plus {@code camera_clock},
 * {@code app_status} ("idle", "vf", "record"), {@code wifi_ssid}, {@code wifi_password}, {@code wifi_mac},
 * and {@code status_remaining_time} (seconds) and {@code status_remaining_photo} from the free space.
 * <p>
 * For the tests and the start (it can be started and stopped many times in one JVM): {@link #start()},
 * {@link #startEmpty()}, {@link #stop()}, {@link #requests()}, {@link #requests(int)},
 * {@link #getSetting}, {@link #setSetting}, {@link #setBattery}, {@link #setCardSize}, {@link #cardFolder()},
 * {@link #sendNotification}:
 * <pre>
 *   CameraStandIn camera = new CameraStandIn().start();   // startEmpty(): a card without files
 *   ... assertEquals(1, camera.requests(769).size()); ... camera.stop();
 * </pre>
 * {@link #stop()} closes every socket, so the app sees a camera that stops answering.
 */
public class CameraStandIn {

  public static final String HOST = "127.0.0.1";
  public static final int CONTROL_PORT = 7878;
  public static final int DATA_PORT = 8787;
  public static final int HTTP_PORT = 80;
  /** The sample media, from the folder the build and the start run in. */
  public static final File SAMPLES = new File("stubs/camera/sample");

  private static final String ON = "On", OFF = "Off";

  private final Map<String, String> values = new LinkedHashMap<>();
  private final Map<String, List<String>> options = new HashMap<>();
  private final List<JSONObject> requests = new ArrayList<>();
  private final List<Socket> clients = new ArrayList<>();
  private final List<Thread> acceptors = new ArrayList<>();
  private ServerSocket control, data;
  private volatile Socket dataClient;
  private CameraCard card;
  /**
   * The level stays at 85 until setBattery changes it; it never drains as a camera's battery does.
   */
  private int battery = 85;
  private long cardSize = 8L * 1024 * 1024 * 1024;
  private int token, lastToken;
  private long recordStart = -1;

  public CameraStandIn() {
    setting("video_resolution", "1920x1080 30P 16:9", "3840x2160 30P 16:9", "2560x1440 30P 16:9",
      "1920x1080 60P 16:9", "1920x1080 30P 16:9", "1280x720 120P 16:9", "1280x720 60P 16:9");
    setting("video_fps", "30", "24", "25", "30", "48", "50", "60");
    setting("video_aspect_ratio", "16:9", "16:9", "4:3");
    setting("video_quality", "S.Fine", "S.Fine", "Fine", "Normal");
    setting("video_fov", "Wide", "Wide", "Medium", "Narrow");
    setting("video_slow_motion", OFF, ON, OFF);
    setting("photo_size", "16M (4608x3456 4:3)", "16M (4608x3456 4:3)", "12M (4000x3000 4:3)",
      "8M (3264x2448 4:3)", "5M (2560x1920 4:3)");
    setting("photo_quality", "S.Fine", "S.Fine", "Fine", "Normal");
    setting("timelapse_photo", OFF, OFF, "0.5 sec", "1 sec", "2 sec", "5 sec", "10 sec", "30 sec", "60 sec");
    setting("auto_set_date_time", ON, ON, OFF);
    setting("exposure", "0", "-2", "-1.5", "-1", "-0.5", "0", "+0.5", "+1", "+1.5", "+2");
    setting("ae_metering", "Center", "Center", "Average", "Spot");
    setting("white_balance", "Auto", "Auto", "Daylight", "Cloudy", "Tungsten", "Fluorescent");
    setting("sharpness", "Medium", "High", "Medium", "Low");
    setting("contrast", "4", "0", "1", "2", "3", "4", "5", "6", "7", "8");
    setting("saturation", "4", "0", "1", "2", "3", "4", "5", "6", "7", "8");
    setting("one_touch_recording", OFF, ON, OFF);
    setting("repower_auto_start_stop", OFF, ON, OFF);
    setting("power_down_delay", "5 min", OFF, "1 min", "3 min", "5 min", "10 min");
    setting("file_trim_function", OFF, ON, OFF);
    setting("no_card_shutdown", ON, ON, OFF);
    setting("no_activity_shutdown", ON, ON, OFF);
    setting("SD_card_full", "Stop recording", "Stop recording", "Loop recording");
    setting("liveview_resolution", "640x360", "640x360", "1280x720");
    setting("liveview_signal", "NTSC", "NTSC", "PAL");
    setting("liveview_audio_output", ON, ON, OFF);
    setting("general_video_stamp", OFF, OFF, "Date", "Time", "Date and time");
    setting("general_photo_stamp", OFF, OFF, "Date", "Time", "Date and time");
    setting("stream_out_type", "rtsp", "rtsp");
    setting("hd13ew_op_mode", "COACH", "COACH", "TRAIN", "GAME", "SLOW", "PHOTO BURST");
    setting("hd13ew_time_mode", "Off", "Off", "5 min", "10 min", "20 min");
    // The clock is read once, when the object is made, and never advances afterwards, unlike a
    // camera's clock.
    values.put("camera_clock", CameraCard.time(System.currentTimeMillis()));
    values.put("app_status", "idle");
    values.put("wifi_ssid", "PELBEVEX_CAM");
    values.put("wifi_password", "1234567890");
    values.put("wifi_mac", "04:E6:76:A1:B2:C3");
    values.put("hd13ew_fw_version", "V1.0.3");
    values.put("status_remaining_time", "0");
    values.put("status_remaining_photo", "0");
  }

  private void setting(String key, String value, String... list) {
    values.put(key, value);
    options.put(key, Arrays.asList(list));
  }

  /** Starts with a card holding the sample media. */
  public CameraStandIn start() throws IOException {
    return start(true);
  }

  /** Starts with an empty card (DCIM/100MEDIA without files). */
  public CameraStandIn startEmpty() throws IOException {
    return start(false);
  }

  private synchronized CameraStandIn start(boolean withFiles) throws IOException {
    stop();
    requests.clear();
    token = 0;
    recordStart = -1;
    values.put("app_status", "idle");
    card = new CameraCard(SAMPLES, withFiles);
    card.capacity = cardSize;
    try {
      control = listen(CONTROL_PORT);
      data = listen(DATA_PORT);
      card.startHttp(HTTP_PORT);
    } catch (IOException e) {
      stop();
      throw e;
    }
    final ServerSocket c = control, d = data;
    acceptors.add(thread("camera-control", () -> {
      while (!c.isClosed()) {
        Socket s = accept(c);
        if (s != null) {
          thread("camera-client", () -> serve(c, s));
        }
      }
    }));
    acceptors.add(thread("camera-data", () -> {
      while (!d.isClosed()) {
        Socket s = accept(d);
        if (s != null) {
          dataClient = s;
        }
      }
    }));
    return this;
  }

  /** Closes every socket and the HTTP server, and deletes the card folder. */
  public synchronized void stop() {
    for (ServerSocket s : new ServerSocket[] {control, data}) {
      close(s);
    }
    control = data = null;
    for (Thread t : acceptors) {
      try {
        t.join(1000); // the port is free again only once accept() has returned
      } catch (InterruptedException e) {
        break;
      }
    }
    acceptors.clear();
    synchronized (clients) {
      for (Socket s : clients) {
        close(s);
      }
      clients.clear();
    }
    close(dataClient);
    dataClient = null;
    if (card != null) {
      card.stopHttp();
      card.clear(true);
      card = null;
    }
  }

  /** The requests received since the start (oldest first). */
  public List<JSONObject> requests() {
    synchronized (requests) {
      return new ArrayList<>(requests);
    }
  }

  /** The requests received since the start with this msg_id. */
  public List<JSONObject> requests(int msgId) {
    List<JSONObject> list = new ArrayList<>();
    for (JSONObject o : requests()) {
      if (o.optInt("msg_id") == msgId) {
        list.add(o);
      }
    }
    return list;
  }

  public synchronized String getSetting(String key) {
    status();
    return values.get(key);
  }

  public synchronized void setSetting(String key, String value) {
    values.put(key, value);
  }

  public synchronized void setBattery(int level) {
    battery = level;
  }

  /** The card's size in bytes (8 GB at first); free space is this less the card's files. */
  public synchronized void setCardSize(long bytes) {
    cardSize = bytes;
    if (card != null) {
      card.capacity = bytes;
    }
  }

  /** The card folder while started; its files are in DCIM/100MEDIA. */
  public synchronized File cardFolder() {
    return card.root;
  }

  /** Sends {"msg_id":7,"type":type} on every control connection. STORAGE_RUNOUT ends a recording first. */
  public void sendNotification(String type) {
    synchronized (this) {
      if ("STORAGE_RUNOUT".equals(type) && recordStart >= 0) {
        try {
          stopRecording();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
    broadcast(type, null);
  }

  private void broadcast(String type, String param) {
    try {
      JSONObject o = new JSONObject().put("msg_id", 7).put("type", type);
      if (param != null) {
        o.put("param", param);
      }
      synchronized (clients) {
        for (Socket s : clients) {
          send(s, o);
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  private void serve(ServerSocket server, Socket s) {
    synchronized (clients) {
      clients.add(s);
    }
    if (server.isClosed()) {
      close(s); // stopped while accepting
    }
    try {
      Reader in = new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8);
      StringBuilder sb = new StringBuilder();
      int depth = 0, ch;
      boolean quoted = false, escaped = false;
      while ((ch = in.read()) >= 0) {
        if (depth == 0 && ch != '{') {
          continue;
        }
        sb.append((char) ch);
        if (escaped) {
          escaped = false;
        } else if (quoted) {
          escaped = ch == '\\';
          quoted = ch != '"';
        } else if (ch == '"') {
          quoted = true;
        } else if (ch == '{') {
          depth++;
        } else if (ch == '}' && --depth == 0) {
          request(s, sb.toString());
          sb.setLength(0);
        }
      }
    } catch (IOException e) {
      // the app or stop() closed the connection
    } finally {
      synchronized (clients) {
        clients.remove(s);
      }
      close(s);
    }
  }

  private void request(Socket s, String text) {
    List<Runnable> after = new ArrayList<>();
    JSONObject a = new JSONObject();
    try {
      JSONObject req = new JSONObject(text);
      synchronized (requests) {
        requests.add(req);
      }
      synchronized (this) {
        if (card == null) {
          return; // stopped: no answer
        }
        a.put("rval", 0).put("msg_id", req.optInt("msg_id"));
        try {
          answer(req, a, after);
        } catch (Refused e) {
          a.put("rval", e.rval);
        } catch (IOException e) {
          a.put("rval", ErrorType.UNKNOWN_ERROR);
        }
      }
    } catch (JSONException e) {
      a = new JSONObject(Map.of("rval", ErrorType.JSON_SYNTAX_ERROR, "msg_id", 0));
    }
    send(s, a);
    for (Runnable r : after) {
      r.run();
    }
  }

  /** A request the camera can't meet, answered with this rval. */
  private static class Refused extends Exception {
    private static final long serialVersionUID = 1L;
    final int rval;

    Refused(int rval) {
      this.rval = rval;
    }
  }

  private static void require(boolean ok, int rval) throws Refused {
    if (!ok) {
      throw new Refused(rval);
    }
  }

  private void answer(JSONObject req, JSONObject a, List<Runnable> after) throws JSONException, IOException, Refused {
    int id = req.optInt("msg_id");
    String type = req.optString("type", null), param = req.optString("param", null);
    if (id == 257) { // one session, shared by the phone's connections
      token = token != 0 ? token : ++lastToken;
      a.put("param", token);
      return;
    }
    require(token != 0 && req.optInt("token", -1) == token, ErrorType.INVALID_TOKEN);
    status();
    File f = card.file(param == null ? null : param.split(" ")[0]);
    boolean recording = recordStart >= 0;
    switch (id) {
      case 258:
      // Only the token is reset here; the control and data connections stay open, whereas a camera
      // restarting its Wi-Fi would drop them.
      case 1537: // restarting Wi-Fi ends the session
        token = 0;
        break;
      case 1:
        a.put("type", type);
        require(values.containsKey(type), ErrorType.INVALID_TYPE);
        a.put("param", values.get(type));
        break;
      case 2:
        a.put("type", type).put("param", param);
        require(values.containsKey(type), ErrorType.INVALID_TYPE);
        require(options.containsKey(type) ? options.get(type).contains(param)
          : param != null && type.matches("camera_clock|wifi_ssid|wifi_password"), ErrorType.INVALID_OPTION_VALUE);
        values.put(type, param);
        break;
      case 3:
        JSONArray all = new JSONArray();
        for (Map.Entry<String, String> e : values.entrySet()) {
          all.put(new JSONObject().put(e.getKey(), e.getValue()));
        }
        a.put("param", all);
        break;
      case 9:
        a.put("param", param);
        require(options.containsKey(param), ErrorType.INVALID_TYPE);
        a.put("options", new JSONArray(options.get(param))).put("permission", "settable");
        break;
      case 11:
        // These device details are the same fixed values for every instance; only the MAC, SSID
        // and firmware version come from the settings.
        String[] info = {"brand", "Pelbevex", "model", "HD13EW", "device_sn", "PB13EW0001234",
          "wifi_mac", values.get("wifi_mac"), "wifi_ssid", values.get("wifi_ssid"),
          "fw_ver", values.get("hd13ew_fw_version"), "api_ver", "1.0", "app_type", "sport", "logo", "Pelbevex",
          "chip", "A12", "http", "Enabled"};
        for (int i = 0; i < info.length; i += 2) {
          a.put(info[i], info[i + 1]);
        }
        break;
      case 13:
        a.put("type", "battery").put("param", battery);
        break;
      case 4:
        card.format();
        break;
      case 5:
        a.put("type", type).put("param", ("total".equals(type) ? card.capacity : card.free()) / 1024);
        break;
      case 6:
        a.put("type", type).put("param", card.count(type));
        break;
      case 1282:
        require(f != null && f.isDirectory(), ErrorType.INVALID_PATH);
        a.put("listing", card.listing(f));
        break;
      case 1026:
        require(f != null && f.isFile(), ErrorType.INVALID_PATH);
        card.mediaInfo(f, a);
        break;
      case 1281:
        require(f != null && f.isFile(), ErrorType.INVALID_PATH);
        card.delete(f);
        break;
      case 259:
      case 260:
        if (!recording) {
          values.put("app_status", id == 259 ? "vf" : "idle");
        }
        break;
      case 513:
        require(!recording, ErrorType.INVALID_OPERATION);
        require(card.free() >= CameraCard.VIDEO_BYTES_PER_SEC, ErrorType.NO_MORE_SPACE);
        recordStart = System.currentTimeMillis();
        values.put("app_status", "record");
        after.add(() -> broadcast("start_video_record", null));
        break;
      case 514:
        require(recording, ErrorType.INVALID_OPERATION);
        String video = stopRecording();
        after.add(() -> broadcast("video_record_complete", video));
        break;
      case 515:
        require(recording, ErrorType.INVALID_OPERATION);
        a.put("param", (System.currentTimeMillis() - recordStart) / 1000);
        break;
      case 769:
        require(!recording, ErrorType.PIV_NOT_ALLOWED);
        require(card.free() >= CameraCard.PHOTO_BYTES, ErrorType.NO_MORE_SPACE);
        String photo = card.newPhoto();
        a.put("param", photo);
        after.add(() -> broadcast("photo_taken", photo));
        break;
      case 1025:
        require(f != null && f.isFile(), ErrorType.INVALID_PATH);
        byte[] thumb = card.thumbnail(f);
        Socket d = waitForData();
        require(thumb != null && d != null, ErrorType.UNKNOWN_ERROR);
        a.put("size", thumb.length).put("type", "idr");
        dataClient = null;
        after.add(() -> {
          try {
            d.getOutputStream().write(thumb);
          } catch (IOException e) {
            e.printStackTrace();
          }
          close(d);
        });
        break;
      default:
        throw new Refused(ErrorType.OPERATION_UNSUPPORTED);
    }
  }

  private String stopRecording() throws IOException {
    recordStart = -1;
    values.put("app_status", "vf");
    return card.newVideo();
  }

  /** The status values the app's status bar reads, from the card's free space. */
  private void status() {
    if (card != null) {
      long free = card.free();
      values.put("status_remaining_time", String.valueOf(free / CameraCard.VIDEO_BYTES_PER_SEC));
      values.put("status_remaining_photo", String.valueOf(free / CameraCard.PHOTO_BYTES));
    }
  }

  private Socket waitForData() {
    for (int i = 0; i < 20 && dataClient == null; i++) {
      try {
        Thread.sleep(50);
      } catch (InterruptedException e) {
        break;
      }
    }
    return dataClient;
  }

  private void send(Socket s, JSONObject o) {
    try {
      synchronized (s) {
        OutputStream out = s.getOutputStream();
        out.write(o.toString().getBytes(StandardCharsets.UTF_8));
        out.flush();
      }
    } catch (IOException e) {
      close(s);
    }
  }

  private static ServerSocket listen(int port) throws IOException {
    ServerSocket s = new ServerSocket();
    s.setReuseAddress(true);
    s.bind(new InetSocketAddress(HOST, port));
    return s;
  }

  private static Socket accept(ServerSocket server) {
    try {
      return server.accept();
    } catch (IOException e) {
      return null;
    }
  }

  private static Thread thread(String name, Runnable r) {
    Thread t = new Thread(r, name);
    t.setDaemon(true);
    t.start();
    return t;
  }

  private static void close(Closeable c) {
    if (c != null) {
      try {
        c.close();
      } catch (IOException e) {
        // closing anyway
      }
    }
  }
}
