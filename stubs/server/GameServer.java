/*
 * Stand-in for the game server (lessons, songs, hall of fame, MIDI files, soundfont, lesson images
 * and videos, log endpoint), which is not reachable here. It listens on 127.0.0.1 and routes by
 * the URL path only, on the paths of the app's server URLs (Util.server points them here through
 * the system property game.server). The lists come from the JSON files in stubs/server/data
 * (read from the working directory, the project root); the MIDI files are made at start from the
 * songs' chords, the soundfont zip from the soundfont the Debian package timgm6mb-soundfont
 * installs. Start it with GameServer.start(port), or standalone from the project root:
 * java -cp target/classes:<gson jar> server.GameServer [port]
 */
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

public class GameServer {
    static final File DATA = new File("stubs/server/data");
    static final String SOUNDFONT = "/usr/share/sounds/sf2/TimGM6mb.sf2";
    static final List<String> TYPES = Arrays.asList("lessons_en", "songs", "halloffame");
    static final int TICKS = 480;

    private final HttpServer http;
    private final Map<String, byte[]> midis = new HashMap<>();
    private final byte[] soundfontZip;
    private final byte[] image;
    // An empty MP4 (a lone "ftyp" box): the lesson videos' placeholder.
    private final byte[] video = {0, 0, 0, 16, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0};
    /**
     * Each request as "METHOD path body", in arrival order.
     */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private GameServer(int port) throws Exception {
        JsonArray songs = JsonParser.parseString(text(new File(DATA, "songs.json"))).getAsJsonArray();
        for (JsonElement entry : songs) {
            JsonObject song = entry.getAsJsonObject().getAsJsonArray("songs").get(0).getAsJsonObject();
            ArrayList<String> chords = new ArrayList<>();
            for (JsonElement chord : song.getAsJsonArray("chords_summary")) {
                chords.add(chord.getAsJsonObject().get("chord").getAsString());
            }
            ArrayList<String> tracks = new ArrayList<>();
            for (JsonElement track : entry.getAsJsonObject().getAsJsonArray("tracks")) {
                tracks.add(track.getAsString());
            }
            midis.put(song.get("midi").getAsString(), midi(entry.getAsJsonObject().get("bpm").getAsInt(), tracks, chords));
        }

        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream out = new ZipOutputStream(zip);
        out.putNextEntry(new ZipEntry("fluidr3gm2_2.SF2"));
        out.write(read(new FileInputStream(SOUNDFONT)));
        out.close();
        soundfontZip = zip.toByteArray();

        BufferedImage picture = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                picture.setRGB(x, y, (x / 16 + y / 16) % 2 == 0 ? Color.ORANGE.getRGB() : Color.WHITE.getRGB());
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        image = png.toByteArray();

        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
    }

    private static GameServer running;

    /** Starts the server, or hands back the one this JVM already runs. */
    public static synchronized GameServer start(int port) throws Exception {
        if (running == null) {
            running = new GameServer(port);
            running.http.start();
        }
        return running;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18765);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = new String(read(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String request = exchange.getRequestMethod() + " " + path + " " + body;
        requests.add(request);
        // One line a request, so that a run shows the lists fetched, the downloads and the log posts.
        System.out.println("server: " + (request.length() > 300 ? request.substring(0, 300) + "..." : request));
        byte[] reply = null;
        String type = "application/octet-stream";
        if (path.equals("/api/mobile_app_service_v6.php")) {
            // The body is type=...&token=...; the list of that type is its data file.
            for (String field : body.split("&")) {
                if (field.startsWith("type=") && TYPES.contains(field.substring(5))) {
                    reply = text(new File(DATA, field.substring(5) + ".json")).getBytes(StandardCharsets.UTF_8);
                }
            }
            type = "application/json";
        } else if (path.startsWith("/api/midi/")) {
            reply = midis.get(path.substring("/api/midi/".length()));
            type = "audio/midi";
        } else if (path.equals("/fluidr3gm2_2.SF2.zip")) {
            reply = soundfontZip;
            type = "application/zip";
        } else if (path.startsWith("/lessons/")) {
            reply = path.endsWith(".png") ? image : video;
            type = path.endsWith(".png") ? "image/png" : "video/mp4";
        } else if (path.equals("/latest/log")) {
            reply = "{\"success\":true}".getBytes(StandardCharsets.UTF_8);
            type = "application/json";
        }
        if (reply == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, reply.length);
        OutputStream out = exchange.getResponseBody();
        out.write(reply);
        out.close();
    }

    /**
     * A type 1 MIDI file: track 0 holds the tempo, then one track per instrument name and last the
     * "NOTAS" track, whose note at the start of each bar is the root of that bar's chord. The
     * chords follow each other one bar each, twice through.
     */
    static byte[] midi(int bpm, List<String> instruments, List<String> chords) throws Exception {
        Sequence sequence = new Sequence(Sequence.PPQ, TICKS);
        int mpqn = 60000000 / bpm;
        sequence.createTrack().add(new MidiEvent(new MetaMessage(0x51, new byte[]{(byte) (mpqn >> 16), (byte) (mpqn >> 8), (byte) mpqn}, 3), 0));
        ArrayList<String> names = new ArrayList<>(instruments);
        names.add("NOTAS");
        for (String name : names) {
            Track track = sequence.createTrack();
            track.add(new MidiEvent(new MetaMessage(0x03, name.getBytes(StandardCharsets.US_ASCII), name.length()), 0));
            for (int bar = 0; bar < 2 * chords.size(); bar++) {
                String chord = chords.get(bar % chords.size());
                int root = "C D EF G A B".indexOf(chord.charAt(0))
                        + (chord.startsWith("#", 1) ? 1 : 0) - (chord.startsWith("b", 1) ? 1 : 0);
                int[] triad = {root, root + (chord.endsWith("m") ? 3 : 4), root + 7};
                for (int beat = 0; beat < 4; beat++) {
                    long tick = (bar * 4 + beat) * (long) TICKS;
                    if (name.equals("NOTAS") && beat == 0) {
                        note(track, 0, 48 + root, tick, 4 * TICKS);
                    } else if (name.equals("DRUMS")) {
                        // Bass drum on beats 1 and 3, snare on 2 and 4, on the percussion channel.
                        note(track, 9, beat % 2 == 0 ? 36 : 38, tick, TICKS / 2);
                    } else if (name.equals("MELODY")) {
                        note(track, 1, 72 + triad[beat % 3], tick, TICKS);
                    } else if (name.equals("GUITAR") || (!name.equals("NOTAS") && beat == 0)) {
                        // The guitar strums every beat, other instruments hold the chord a bar.
                        int length = name.equals("GUITAR") ? TICKS : 4 * TICKS;
                        for (int note : triad) {
                            note(track, 2, 48 + note, tick, length);
                        }
                    }
                }
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        MidiSystem.write(sequence, 1, out);
        return out.toByteArray();
    }

    private static void note(Track track, int channel, int note, long tick, int length) throws Exception {
        track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, channel, note, 100), tick));
        track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, channel, note, 0), tick + length));
    }

    private static String text(File file) throws IOException {
        return new String(read(new FileInputStream(file)), StandardCharsets.UTF_8);
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[65536];
        for (int count; (count = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, count);
        }
        in.close();
        return out.toByteArray();
    }
}
