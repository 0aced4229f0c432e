package camera;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SD card of the camera stand-in ({@link CameraStandIn}): a folder holding {@code DCIM/100MEDIA},
 * what the camera reports of it (listing, media info, counts, free space, thumbnails), what it does to
 * it (new photo and video from the sample media, delete, format), and the card served over HTTP at
 * {@code http://127.0.0.1/DCIM/}, as the camera serves it.
 */
class CameraCard {

  /** The camera's own path of its card; the app names files by it ("/tmp/fuse_d/DCIM/..."). */
  static final String CAMERA_ROOT = "/tmp/fuse_d/";
  static final String MEDIA = "DCIM/100MEDIA";
  static final long VIDEO_BYTES_PER_SEC = 30000000L / 8;
  static final long PHOTO_BYTES = 4L * 1024 * 1024;

  private static final Pattern NUMBER = Pattern.compile("_(\\d{4})[._]");

  final File root;
  final File samples;
  long capacity;
  private HttpServer http;

  CameraCard(File samples, boolean withFiles) throws IOException {
    this.samples = samples;
    root = Files.createTempDirectory("camera-card").toFile();
    if (!new File(root, MEDIA).mkdirs()) {
      throw new IOException("can't make " + MEDIA);
    }
    if (withFiles) {
      for (String name : sampleNames()) {
        copySample(name, name);
      }
    }
  }

  private String[] sampleNames() throws IOException {
    String[] names = samples.list();
    if (names == null || names.length == 0) {
      throw new IOException("no sample media in " + samples);
    }
    Arrays.sort(names);
    return names;
  }

  private File copySample(String sample, String name) throws IOException {
    File to = new File(root, MEDIA + "/" + name);
    Files.copy(new File(samples, sample).toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
    to.setLastModified(System.currentTimeMillis());
    return to;
  }

  /** The file of a camera path ("/tmp/fuse_d/DCIM/100MEDIA/IMG_0001.JPG"), or null outside the card. */
  File file(String cameraPath) {
    if (cameraPath == null || !cameraPath.startsWith(CAMERA_ROOT) || cameraPath.contains("..")) {
      return null;
    }
    return new File(root, cameraPath.substring(CAMERA_ROOT.length()));
  }

  String cameraPath(File file) {
    return CAMERA_ROOT + root.toPath().relativize(file.toPath()).toString().replace('\\', '/');
  }

  static String time(long millis) {
    return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
  }

  static boolean isPhoto(String name) {
    return name.toUpperCase(Locale.US).endsWith(".JPG");
  }

  /** A recorded video, not its small copy "<name>_thm.<ext>" nor its ".THM". */
  static boolean isVideo(String name) {
    String n = name.toUpperCase(Locale.US);
    return (n.endsWith(".MP4") || n.endsWith(".MOV")) && !n.matches(".+_THM\\.[A-Z0-9]+");
  }

  /** The listing answer (msg 1282) of a folder: sub-folders end with "/". */
  JSONArray listing(File dir) throws JSONException {
    JSONArray array = new JSONArray();
    String[] names = dir.list();
    Arrays.sort(names);
    for (String name : names) {
      File f = new File(dir, name);
      array.put(new JSONObject().put(f.isDirectory() ? name + "/" : name,
        (f.isDirectory() ? 0 : f.length()) + " bytes|" + time(f.lastModified())));
    }
    return array;
  }

  List<File> allFiles() {
    try (Stream<Path> files = Files.walk(new File(root, "DCIM").toPath())) {
      return files.filter(Files::isRegularFile).map(Path::toFile).collect(Collectors.toList());
    } catch (IOException e) {
      return new ArrayList<>();
    }
  }

  /** Photos or videos on the card (msg 6: "photo", "video", "total"). */
  int count(String type) {
    int n = 0;
    for (File f : allFiles()) {
      boolean photo = isPhoto(f.getName()), video = isVideo(f.getName());
      if ("photo".equals(type) ? photo : "video".equals(type) ? video : photo || video) {
        n++;
      }
    }
    return n;
  }

  long used() {
    long used = 0;
    for (File f : allFiles()) {
      used += f.length();
    }
    return used;
  }

  /**
   * Free space is the set capacity less the files' lengths, not the free space of the disk the
   * folder is on.
   */
  long free() {
    return Math.max(0, capacity - used());
  }

  /** Media info (msg 1026) of a photo or video, read from the file itself. */
  void mediaInfo(File f, JSONObject info) throws IOException, JSONException {
    info.put("size", f.length()).put("date", time(f.lastModified()));
    byte[] b = Files.readAllBytes(f.toPath());
    if (isPhoto(f.getName())) {
      int[] wh = jpegSize(b);
      info.put("resolution", wh[0] + "x" + wh[1]).put("media_type", "jpg");
      return;
    }
    long[] mp4 = mp4Info(b);
    info.put("resolution", mp4[0] + "x" + mp4[1]).put("media_type", "mov").put("duration", mp4[2]);
  }

  /** Width and height from the JPEG's frame header, skipping segments (so not the EXIF thumbnail's). */
  static int[] jpegSize(byte[] b) {
    int i = 2;
    while (i + 9 < b.length && (b[i] & 0xff) == 0xff) {
      int marker = b[i + 1] & 0xff;
      int len = ((b[i + 2] & 0xff) << 8) | (b[i + 3] & 0xff);
      if (marker >= 0xc0 && marker <= 0xcf && marker != 0xc4 && marker != 0xc8 && marker != 0xcc) {
        return new int[] {((b[i + 7] & 0xff) << 8) | (b[i + 8] & 0xff), ((b[i + 5] & 0xff) << 8) | (b[i + 6] & 0xff)};
      }
      i += 2 + len;
    }
    return new int[] {0, 0};
  }

  /** Width, height (first track with a size) and duration in seconds from the MP4's boxes. */
  static long[] mp4Info(byte[] b) {
    long[] out = new long[3];
    mp4Boxes(b, 0, b.length, out);
    return out;
  }

  private static void mp4Boxes(byte[] b, int from, int to, long[] out) {
    int i = from;
    while (i + 8 <= to) {
      long size = u32(b, i);
      String type = new String(b, i + 4, 4, StandardCharsets.ISO_8859_1);
      int head = 8;
      if (size == 1) {
        size = (u32(b, i + 8) << 32) | u32(b, i + 12);
        head = 16;
      } else if (size == 0) {
        size = to - i;
      }
      int end = (int) Math.min(to, i + size);
      if (size < head) {
        return;
      }
      if (type.equals("moov") || type.equals("trak")) {
        mp4Boxes(b, i + head, end, out);
      } else if (type.equals("mvhd")) {
        int p = i + head;
        boolean v1 = b[p] == 1;
        long scale = u32(b, p + (v1 ? 20 : 12));
        long duration = v1 ? (u32(b, p + 24) << 32) | u32(b, p + 28) : u32(b, p + 16);
        out[2] = scale > 0 ? Math.round((double) duration / scale) : 0;
      } else if (type.equals("tkhd") && out[0] == 0) {
        out[0] = u32(b, end - 8) >> 16;
        out[1] = u32(b, end - 4) >> 16;
      }
      i = end;
    }
  }

  private static long u32(byte[] b, int i) {
    return ((b[i] & 0xffL) << 24) | ((b[i + 1] & 0xffL) << 16) | ((b[i + 2] & 0xffL) << 8) | (b[i + 3] & 0xffL);
  }

  /** The thumbnail (msg 1025): a video's ".THM" companion, a photo's EXIF thumbnail. */
  byte[] thumbnail(File f) throws IOException {
    if (isPhoto(f.getName())) {
      byte[] b = Files.readAllBytes(f.toPath());
      for (int i = 2; i + 2 < b.length; i++) {
        if ((b[i] & 0xff) == 0xff && (b[i + 1] & 0xff) == 0xd8 && (b[i + 2] & 0xff) == 0xff) {
          for (int j = i + 2; j + 1 < b.length; j++) {
            if ((b[j] & 0xff) == 0xff && (b[j + 1] & 0xff) == 0xd9) {
              return Arrays.copyOfRange(b, i, j + 2);
            }
          }
        }
      }
      return null;
    }
    File thm = new File(f.getParentFile(), base(f.getName()) + ".THM");
    return thm.isFile() ? Files.readAllBytes(thm.toPath()) : null;
  }

  private static String base(String name) {
    int dot = name.lastIndexOf('.');
    return dot < 0 ? name : name.substring(0, dot);
  }

  /** Deletes a file with its companions "<name>_thm.<ext>" and "<name>.THM" (msg 1281). */
  void delete(File f) {
    String base = base(f.getName());
    for (File c : f.getParentFile().listFiles()) {
      if (c.equals(f) || c.getName().startsWith(base + "_thm.") || c.getName().equals(base + ".THM")) {
        c.delete();
      }
    }
  }

  /** Empties the card, leaving an empty DCIM/100MEDIA (msg 4). */
  void format() {
    clear(false);
    new File(root, MEDIA).mkdirs();
  }

  /** Deletes the card's files and folders, and the card folder itself with andFolder. */
  void clear(boolean andFolder) {
    try (Stream<Path> files = Files.walk(root.toPath())) {
      files.sorted(Comparator.reverseOrder()).map(Path::toFile).filter(f -> andFolder || !f.equals(root)).forEach(File::delete);
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  private int nextNumber() {
    int max = 0;
    for (File f : allFiles()) {
      Matcher m = NUMBER.matcher(f.getName());
      if (m.find()) {
        max = Math.max(max, Integer.parseInt(m.group(1)));
      }
    }
    return max + 1;
  }

  /** A new photo from the sample photo; returns its camera path. */
  String newPhoto() throws IOException {
    for (String name : sampleNames()) {
      if (isPhoto(name)) {
        // Every new photo is a byte copy of the first sample photo in name order, not a new
        // picture.
        File f = copySample(name, String.format(Locale.US, "IMG_%04d.JPG", nextNumber()));
        return cameraPath(f);
      }
    }
    throw new IOException("no sample photo");
  }

  /** A new video, with its small copy and thumbnail, from the sample video; returns its camera path. */
  String newVideo() throws IOException {
    String video = null;
    String number = String.format(Locale.US, "%04d", nextNumber());
    for (String name : sampleNames()) {
      if (isVideo(name)) {
        video = name;
      }
    }
    if (video == null) {
      throw new IOException("no sample video");
    }
    // The new video is always a copy of the sample video and its companions. Its size and duration
    // don't follow how long the recording ran, unlike a camera's recording.
    String base = base(video);
    String newBase = "MOV_" + number;
    File made = null;
    for (String name : sampleNames()) {
      if (name.startsWith(base + ".") || name.startsWith(base + "_thm.")) {
        File f = copySample(name, newBase + name.substring(base.length()));
        if (name.equals(video)) {
          made = f;
        }
      }
    }
    return cameraPath(made);
  }

  /** Serves the card's DCIM folder at http://127.0.0.1:port/DCIM/. */
  void startHttp(int port) throws IOException {
    http = HttpServer.create(new InetSocketAddress(CameraStandIn.HOST, port), 0);
    http.createContext("/DCIM/", this::serve);
    http.start();
  }

  private void serve(HttpExchange ex) throws IOException {
    String path = ex.getRequestURI().getPath();
    File f = new File(root, path.substring(1));
    if (path.contains("..") || !f.isFile()) {
      ex.sendResponseHeaders(404, -1);
    } else {
      ex.getResponseHeaders().set("Content-Type", isPhoto(f.getName()) ? "image/jpeg" : "video/mp4");
      ex.sendResponseHeaders(200, f.length());
      try (OutputStream out = ex.getResponseBody()) {
        Files.copy(f.toPath(), out);
      }
    }
    ex.close();
  }

  void stopHttp() {
    if (http != null) {
      http.stop(0);
      http = null;
    }
  }
}
