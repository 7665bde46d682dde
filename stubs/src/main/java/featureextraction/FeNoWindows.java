/* Stand-in for the Feature Extraction program's command line (FeNoWindows.exe, not rebuilt), run
 * by the launcher script stubs/fe/FeNoWindows.exe. It answers the switches the sample utility
 * sends: image questions from the TIFF itself (the scanner's "key=value" lines in the
 * ImageDescription tag, Make, Model, resolution and size), and the protocol, metric set and grid
 * template lists from its own store, the file named by -Dfe.store (lines "Protocol=name",
 * "MetricSet=name", "GridTemplate=name"). The extraction, -c extract <fep> -o <xml>, is FeExtraction.
 * A switch it does not know is answered with "usage:". */
package featureextraction;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.plugins.tiff.TIFFDirectory;
import javax.imageio.plugins.tiff.TIFFField;
import javax.imageio.stream.ImageInputStream;

public final class FeNoWindows {

    /** the scan area of a whole slide, in mm (width, height) */
    private static final double SLIDE_WIDTH_MM = 21.6;

    private static final double SLIDE_HEIGHT_MM = 61;

    private FeNoWindows() {
    }

    public static void main(String[] args) throws IOException {
        String mode = args.length > 0 ? args[0] : "";
        if (mode.equals("-c") && args.length > 2) {
            mode = args[1];
        }
        switch (mode) {
        case "-b":
            System.out.println(scannerValue(image(args[1]), "Barcode"));
            break;
        case "-getxdrscanid":
            System.out.println(scannerValue(image(args[1]), "XDRScanId"));
            break;
        case "-scannermodel":
            System.out.println(tag(image(args[1]), 272));
            break;
        case "-checkifthirdpartyimage":
            System.out.println(tag(image(args[1]), 271).startsWith("Agilent") ? "NotThirdParty" : "ThirdParty");
            break;
        case "-checkifcropped":
            System.out.println(isCropped(args[1]) ? "IsCropped" : "IsNotCropped");
            break;
        case "-getgridtemplatelist":
            list("GridTemplate");
            break;
        case "-getprotocollist":
            list("Protocol");
            break;
        case "-getmetricsetlist":
            list("MetricSet");
            break;
        case "extract":
            System.exit(FeExtraction.run(args[2], args[4]));
            break;
        case "addprotocol":
        case "removeprotocol":
        case "addmetricset":
        case "removemetricset":
            change(mode.startsWith("add"), mode.endsWith("protocol") ? "Protocol" : "MetricSet", args[2]);
            break;
        default:
            System.out.println("usage:");
            System.out.println("  FeNoWindows -b|-getxdrscanid|-scannermodel|-checkifcropped|-checkifthirdpartyimage <image>");
            System.out.println("  FeNoWindows -getgridtemplatelist|-getprotocollist|-getmetricsetlist");
            System.out.println("  FeNoWindows -c addprotocol|removeprotocol|addmetricset|removemetricset <name>");
            System.out.println("  FeNoWindows -c extract <fep> -o <xml>");
        }
    }

    /** @return the first directory of the TIFF image; exits with FE's message when it is none */
    static TIFFDirectory image(String path) throws IOException {
        byte[] header = new byte[4];
        try (DataInputStream in = new DataInputStream(new FileInputStream(path))) {
            in.readFully(header);
        } catch (IOException e) {
            exit(path + ": Cannot read TIFF header");
        }
        String magic = new String(header, StandardCharsets.ISO_8859_1);
        if (!magic.equals("II*\0") && !magic.equals("MM\0*")) {
            exit(path + ": Not a TIFF file");
        }
        ImageReader reader = ImageIO.getImageReadersByFormatName("tiff").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(new File(path))) {
            reader.setInput(in);
            return TIFFDirectory.createFromMetadata(reader.getImageMetadata(0));
        }
    }

    /** @return the text of a TIFF tag, "" when the image lacks it */
    private static String tag(TIFFDirectory image, int tag) {
        TIFFField field = image.getTIFFField(tag);
        return field == null ? "" : field.getAsString(0).trim();
    }

    /** @return a value that the scanner wrote as "key=value" line in the ImageDescription */
    static String scannerValue(TIFFDirectory image, String key) {
        for (String line : tag(image, 270).split("\n")) {
            if (line.startsWith(key + "=")) {
                return line.substring(key.length() + 1).trim();
            }
        }
        return "";
    }

    /** @return true when the image covers less than the slide's scan area at its resolution */
    private static boolean isCropped(String path) throws IOException {
        TIFFDirectory image = image(path);
        TIFFField resolution = image.getTIFFField(282);
        if (resolution == null) {
            return false;
        }
        TIFFField unit = image.getTIFFField(296);
        double pixelsPerMm = resolution.getAsDouble(0) / (unit != null && unit.getAsInt(0) == 3 ? 10 : 25.4);
        ImageReader reader = ImageIO.getImageReadersByFormatName("tiff").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(new File(path))) {
            reader.setInput(in);
            return reader.getWidth(0) < SLIDE_WIDTH_MM * pixelsPerMm - 1
                    || reader.getHeight(0) < SLIDE_HEIGHT_MM * pixelsPerMm - 1;
        }
    }

    private static File store() {
        return new File(System.getProperty("fe.store", "FeStore.txt"));
    }

    private static List<String> storeLines() throws IOException {
        return store().exists() ? Files.readAllLines(store().toPath()) : new ArrayList<String>();
    }

    private static void list(String kind) throws IOException {
        for (String line : storeLines()) {
            if (line.startsWith(kind + "=")) {
                System.out.println(line.substring(kind.length() + 1));
            }
        }
    }

    /** adds the name to the store, or removes it */
    private static void change(boolean add, String kind, String name) throws IOException {
        List<String> lines = storeLines();
        if (add == lines.contains(kind + "=" + name)) {
            exit("Failed: " + kind + " " + name + (add ? " exists" : " not found"));
        }
        if (add) {
            lines.add(kind + "=" + name);
        } else {
            lines.remove(kind + "=" + name);
        }
        Files.write(store().toPath(), lines);
        System.out.println("Successful");
    }

    private static void exit(String message) {
        System.out.println(message);
        System.exit(1);
    }
}
