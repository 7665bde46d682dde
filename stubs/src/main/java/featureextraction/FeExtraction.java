/* Stand-in for the Feature Extraction program's extraction (FeNoWindows.exe -c extract <fep> -o
 * <xml>, not rebuilt). It reads the FEP project that the sample utility wrote (image, grid,
 * protocol, arrays, results directory, outputs wanted), finds the arrays on the scanned image as
 * the bright blocks between dark gaps (the rows and columns holding at least half as many bright
 * pixels, above twice the image's 10th percentile, as the brightest; numbered in reading order,
 * four a row: array id barcode_row_column, the bare barcode when the image holds one array),
 * divides each array into features of FEATURE x FEATURE pixels and measures them against the
 * background (the pixels outside the arrays): red is the first page (or band) of the TIFF, green
 * the second. For each array it writes the text output (FEPARAMS,
 * STATS and FEATURES tables) and a QC report into the results directory, and it writes the result
 * XML with each array's status, files and parameters. A protocol whose name starts with GE1
 * extracts the green channel only (one-colour data). Errors go to stderr; an image that cannot be
 * extracted leaves no result XML. */
package featureextraction;

import java.awt.image.Raster;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

final class FeExtraction {

    /** the version this stand-in reports */
    static final String VERSION = "12.2.0.7";

    /** the side of a feature in pixels */
    private static final int FEATURE = 4;

    /** share of features not above background that makes an array's status a warning */
    private static final double NOT_FOUND_WARNING = 0.1;

    private final Element fep;

    private final String name;

    private final String protocol;

    private final boolean oneColour;

    private final File resultsDirectory;

    private double[][] red;

    private double[][] green;

    private FeExtraction(File fepFile) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(fepFile);
        fep = (Element) doc.getElementsByTagName("FEProject").item(0);
        Element extraction = child(fep, "Extraction");
        name = extraction.getAttribute("Name");
        protocol = child(extraction, "Protocol").getAttribute("Name");
        oneColour = protocol.toUpperCase(Locale.ENGLISH).startsWith("GE1");
        resultsDirectory = new File(fep.getAttribute("ResultsDirectory"));
    }

    /** runs the extraction of the FEP; @return the exit code */
    static int run(String fepPath, String xmlPath) {
        try {
            FeExtraction extraction = new FeExtraction(new File(fepPath));
            String image = child(child(extraction.fep, "Extraction"), "Image").getAttribute("Name");
            extraction.readImage(new File(image));
            List<int[]> arrays = extraction.findArrays();
            if (arrays.isEmpty()) {
                System.err.println(image + ": no arrays found on the image");
                return 1;
            }
            extraction.writeResults(arrays, FeNoWindows.scannerValue(FeNoWindows.image(image), "Barcode"),
                    new File(xmlPath));
            return 0;
        } catch (Exception e) {
            System.err.println("Extraction failed for " + fepPath + ": " + e.getMessage());
            return 1;
        }
    }

    private static Element child(Element parent, String tag) {
        return (Element) parent.getElementsByTagName(tag).item(0);
    }

    /** reads the red and green channel of the image */
    private void readImage(File image) throws IOException {
        ImageReader reader = ImageIO.getImageReadersByFormatName("tiff").next();
        try (ImageInputStream in = ImageIO.createImageInputStream(image)) {
            reader.setInput(in);
            Raster first = reader.read(0).getRaster();
            red = channel(first, 0);
            if (reader.getNumImages(true) > 1) {
                green = channel(reader.read(1).getRaster(), 0);
            } else {
                green = channel(first, Math.min(1, first.getNumBands() - 1));
            }
        }
    }

    private static double[][] channel(Raster raster, int band) {
        double[][] pixels = new double[raster.getHeight()][raster.getWidth()];
        for (int y = 0; y < pixels.length; y++) {
            for (int x = 0; x < pixels[y].length; x++) {
                pixels[y][x] = raster.getSampleDouble(x, y, band);
            }
        }
        return pixels;
    }

    /**
     * @return the arrays { top, left, bottom, right } (exclusive ends), in reading order: the runs of rows
     *         and of columns holding at least half as many bright pixels (above twice the image's 10th
     *         percentile) as the brightest
     */
    private List<int[]> findArrays() {
        int height = red.length;
        int width = red[0].length;
        double[] all = new double[height * width];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                all[y * width + x] = signal(y, x);
            }
        }
        double threshold = 2 * Arrays.stream(all).sorted().toArray()[all.length / 10];
        double[] rows = new double[height];
        double[] columns = new double[width];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                if (all[y * width + x] > threshold) {
                    rows[y] += 1.0 / width;
                    columns[x] += 1.0 / height;
                }
            }
        }
        List<int[]> arrays = new ArrayList<int[]>();
        for (int[] r : runs(rows)) {
            for (int[] c : runs(columns)) {
                arrays.add(new int[] { r[0], c[0], r[1], c[1] });
            }
        }
        return arrays;
    }

    private double signal(int y, int x) {
        return oneColour ? green[y][x] : red[y][x] + green[y][x];
    }

    /** @return the runs { start, end } of the profile above half its maximum */
    private static List<int[]> runs(double[] profile) {
        double max = Arrays.stream(profile).max().getAsDouble();
        List<int[]> runs = new ArrayList<int[]>();
        int start = -1;
        for (int i = 0; i <= profile.length; i++) {
            boolean bright = i < profile.length && max > 0 && profile[i] > max / 2;
            if (bright && start < 0) {
                start = i;
            } else if (!bright && start >= 0) {
                runs.add(new int[] { start, i });
                start = -1;
            }
        }
        return runs;
    }

    /** @return { mean, standard deviation } of the channel's pixels outside the arrays */
    private static double[] background(double[][] channel, List<int[]> arrays) {
        double sum = 0;
        double squares = 0;
        int n = 0;
        for (int y = 0; y < channel.length; y++) {
            for (int x = 0; x < channel[y].length; x++) {
                if (!inArray(arrays, y, x)) {
                    sum += channel[y][x];
                    squares += channel[y][x] * channel[y][x];
                    n++;
                }
            }
        }
        double mean = n == 0 ? 0 : sum / n;
        return new double[] { mean, n == 0 ? 0 : Math.sqrt(Math.max(0, squares / n - mean * mean)) };
    }

    private static boolean inArray(List<int[]> arrays, int y, int x) {
        for (int[] a : arrays) {
            if (y >= a[0] && y < a[2] && x >= a[1] && x < a[3]) {
                return true;
            }
        }
        return false;
    }

    private static double mean(double[][] channel, int top, int left) {
        double sum = 0;
        for (int y = top; y < top + FEATURE; y++) {
            for (int x = left; x < left + FEATURE; x++) {
                sum += channel[y][x];
            }
        }
        return sum / (FEATURE * FEATURE);
    }

    private void writeResults(List<int[]> arrays, String barcode, File xml) throws Exception {
        double[] gBackground = background(green, arrays);
        double[] rBackground = background(red, arrays);
        resultsDirectory.mkdirs();
        boolean text = "True".equalsIgnoreCase(fep.getAttribute("OutputText"));
        boolean qcReport = "True".equalsIgnoreCase(fep.getAttribute("OutputArrayQCReport"));
        String time = new SimpleDateFormat("dd-MMM-yyyy hh:mm:ss", Locale.ENGLISH).format(new Date());
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = (Element) doc.appendChild(doc.createElement("FeatureExtractionML"));
        Element project = add(root, "FEProjectResults");
        Element extraction = add(project, "Extraction", "Name", name);
        add(extraction, "Protocol", "Name", protocol);
        Element arraysElement = add(extraction, "Arrays");
        boolean warning = false;
        for (int i = 0; i < arrays.size(); i++) {
            int[] a = arrays.get(i);
            String position = "_" + (i / 4 + 1) + "_" + (i % 4 + 1);
            String arrayId = arrays.size() == 1 ? barcode : barcode + position;
            List<double[]> features = new ArrayList<double[]>();
            int notFound = 0;
            for (int y = a[0]; y + FEATURE <= a[2]; y += FEATURE) {
                for (int x = a[1]; x + FEATURE <= a[3]; x += FEATURE) {
                    double g = mean(green, y, x) - gBackground[0];
                    double r = mean(red, y, x) - rBackground[0];
                    features.add(new double[] { (y - a[0]) / FEATURE + 1, (x - a[1]) / FEATURE + 1, g, r });
                    notFound += g <= 0 || !oneColour && r <= 0 ? 1 : 0;
                }
            }
            boolean arrayWarning = notFound > NOT_FOUND_WARNING * features.size();
            warning |= arrayWarning;
            Element array = add(arraysElement, "Array", "ID", arrayId);
            Element result = add(array, "Result", "Status", arrayWarning ? "Warning" : "Success");
            add(result, "ResultMessages", "Status", arrayWarning ? "Warning" : "Success", "Message", arrayWarning
                    ? notFound + " of " + features.size() + " features not above background"
                    : features.size() + " features extracted");
            File textFile = new File(resultsDirectory, name + position + ".txt");
            File qcFile = new File(resultsDirectory, name + position + "_QCReport.txt");
            if (text) {
                writeText(textFile, arrayId, gBackground, rBackground, features);
            }
            if (qcReport) {
                try (PrintWriter out = new PrintWriter(qcFile, StandardCharsets.UTF_8)) {
                    out.println("QC report of array " + arrayId + " (" + name + ")");
                    out.println("Protocol\t" + protocol);
                    out.println("Features\t" + features.size());
                    out.println("NotFoundFeatures\t" + notFound);
                    out.println("gBGNoise\t" + gBackground[1]);
                    out.println("rBGNoise\t" + (oneColour ? "" : rBackground[1]));
                }
            }
            add(array, "TextFile", "path", text ? textFile.getAbsolutePath() : "");
            add(array, "QCReport", "path", qcFile.getAbsolutePath());
            Element params = add(array, "ParamsTable");
            add(params, "Param", "name", "FeatureExtractor_Barcode", "value", barcode);
            add(params, "Param", "name", "FeatureExtractor_ExtractionTime", "value", time);
            add(params, "Param", "name", "FeatureExtractor_Version", "value", VERSION);
            add(params, "Param", "name", "FeatureExtractor_UserName", "value", System.getProperty("user.name"));
        }
        Element result = add(extraction, "ExtractionResult", "Status", warning ? "Warning" : "Success");
        add(result, "ResultMessages", "Status", warning ? "Warning" : "Success", "Message",
                arrays.size() + " arrays extracted");
        javax.xml.transform.Transformer out = TransformerFactory.newInstance().newTransformer();
        out.setOutputProperty(OutputKeys.INDENT, "yes");
        out.transform(new DOMSource(doc), new StreamResult(xml));
    }

    /** writes the text output: FEPARAMS, STATS and FEATURES tables (a type line, a header line, data) */
    private void writeText(File file, String arrayId, double[] gBackground, double[] rBackground,
            List<double[]> features) throws IOException {
        try (PrintWriter out = new PrintWriter(file, StandardCharsets.UTF_8)) {
            out.println("TYPE\ttext\ttext\ttext\ttext");
            out.println("FEPARAMS\tProtocol_Name\tGrid_Name\tArray_ID\tFeatureExtractor_Version");
            out.println("DATA\t" + protocol + "\t" + child(child(fep, "Extraction"), "Grid").getAttribute("Name")
                    + "\t" + arrayId + "\t" + VERSION);
            out.println("*");
            out.println("TYPE\tfloat\tfloat\tfloat\tfloat");
            out.println("STATS\tgBGMeanSignal\tgBGNoise\trBGMeanSignal\trBGNoise");
            out.println("DATA\t" + gBackground[0] + "\t" + gBackground[1] + "\t"
                    + (oneColour ? "\t" : rBackground[0] + "\t" + rBackground[1]));
            out.println("*");
            out.println(oneColour ? "TYPE\tinteger\tinteger\tinteger\tfloat" : "TYPE\tinteger\tinteger\tinteger\tfloat\tfloat\tfloat");
            out.println("FEATURES\tFeatureNum\tRow\tCol\tgProcessedSignal"
                    + (oneColour ? "" : "\trProcessedSignal\tLogRatio"));
            for (int i = 0; i < features.size(); i++) {
                double[] f = features.get(i);
                out.println("DATA\t" + (i + 1) + "\t" + (int) f[0] + "\t" + (int) f[1] + "\t" + f[2] + (oneColour ? ""
                        : "\t" + f[3] + "\t" + (f[2] > 0 && f[3] > 0 ? Math.log10(f[3] / f[2]) : 0)));
            }
        }
    }

    /** @return a new element under the parent with the attributes (name, value, ...) */
    private static Element add(Element parent, String tag, String... attributes) {
        Element element = parent.getOwnerDocument().createElement(tag);
        for (int i = 0; i < attributes.length; i += 2) {
            element.setAttribute(attributes[i], attributes[i + 1]);
        }
        return (Element) parent.appendChild(element);
    }
}
