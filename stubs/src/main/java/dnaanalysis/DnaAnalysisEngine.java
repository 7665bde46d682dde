/* Stand-in for the DNA analysis engine of the CytoGenomics program (not rebuilt), to which the
 * analysis plug-in (ExecuteDNAUtilityWF) hands each array's Feature Extraction text output. It
 * reads the text output's tables (a line naming the table and its columns, then DATA lines) and
 * computes the array's QC values: DLRSD, the derivative log ratio spread (the standard deviation
 * of the differences between neighbouring features' log ratios, divided by the square root of 2),
 * gSignal2Noise and rSignal2Noise (the median processed signal over the background noise), and
 * IS_RECORD_PASSED, true when DLRSD is below DLRSD_LIMIT. */
package dnaanalysis;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class DnaAnalysisEngine {

    /** the DLRSD above which an array's data is too noisy */
    public static final double DLRSD_LIMIT = 0.3;

    private DnaAnalysisEngine() {
    }

    /**
     * @param feTextOutput an array's FE text output (two-colour)
     * @return the QC values by name
     * @throws IOException when the file cannot be read or holds no log ratios
     */
    public static Map<String, String> analyze(File feTextOutput) throws IOException {
        Map<String, List<Map<String, String>>> tables = tables(feTextOutput);
        List<Map<String, String>> features = tables.get("FEATURES");
        if (features == null || features.isEmpty() || !features.get(0).containsKey("LogRatio")) {
            throw new IOException(feTextOutput + ": no log ratios");
        }
        double[] differences = new double[features.size() - 1];
        for (int i = 1; i < features.size(); i++) {
            differences[i - 1] = value(features.get(i), "LogRatio") - value(features.get(i - 1), "LogRatio");
        }
        double dlrsd = standardDeviation(differences) / Math.sqrt(2);
        Map<String, String> stats = tables.get("STATS").get(0);
        Map<String, String> qc = new LinkedHashMap<String, String>();
        qc.put("DLRSD", String.format("%.4f", dlrsd));
        qc.put("gSignal2Noise", String.format("%.2f", median(features, "gProcessedSignal") / value(stats, "gBGNoise")));
        qc.put("rSignal2Noise", String.format("%.2f", median(features, "rProcessedSignal") / value(stats, "rBGNoise")));
        qc.put("IS_RECORD_PASSED", String.valueOf(dlrsd < DLRSD_LIMIT));
        return qc;
    }

    /** @return the rows of each table of the text output, by table name */
    private static Map<String, List<Map<String, String>>> tables(File file) throws IOException {
        Map<String, List<Map<String, String>>> tables = new HashMap<String, List<Map<String, String>>>();
        String[] columns = null;
        List<Map<String, String>> rows = null;
        for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
            String[] cells = line.split("\t", -1);
            if (cells[0].equals("DATA") && rows != null) {
                Map<String, String> row = new HashMap<String, String>();
                for (int i = 1; i < Math.min(cells.length, columns.length); i++) {
                    row.put(columns[i], cells[i]);
                }
                rows.add(row);
            } else if (!cells[0].equals("TYPE") && !cells[0].equals("*") && !cells[0].equals("DATA")) {
                columns = cells;
                rows = new ArrayList<Map<String, String>>();
                tables.put(cells[0], rows);
            }
        }
        return tables;
    }

    private static double value(Map<String, String> row, String column) {
        return Double.parseDouble(row.get(column));
    }

    private static double median(List<Map<String, String>> rows, String column) {
        double[] values = rows.stream().mapToDouble(row -> value(row, column)).sorted().toArray();
        return values.length % 2 == 1 ? values[values.length / 2]
                : (values[values.length / 2 - 1] + values[values.length / 2]) / 2;
    }

    private static double standardDeviation(double[] values) {
        double mean = Arrays.stream(values).average().orElse(0);
        return Math.sqrt(Arrays.stream(values).map(v -> (v - mean) * (v - mean)).average().orElse(0));
    }
}
