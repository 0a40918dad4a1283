/*
 * Splits a CSV of call records into per-subscriber groups, hands each group to a
 * TripSegmentationThread task, and keeps a persistent table from raw ids to numeric uids. init
 * loads the uid table, doMain streams the input and appends one task per run of consecutive equal
 * ids, and close writes the table back. The uid map and counter are shared between these three
 * steps, and each uid also picks the task's output file.
 */
package jp.wellavik.shibalab.cdrworks;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import jp.ac.ut.csis.pflow.thread.AMainThread;

import org.apache.commons.lang.text.StrTokenizer;

public class TripSegmentationMain extends AMainThread{

    /**
     * Arguments are read by position: thread count, uid table file, input CSV, output directory.
     */
    public static void main(String[] args) {
        int opt = 0;
        int threadNum       = Integer.parseInt(args[opt++]);
        File uidFile        = new File(args[opt++]);
        File inputFile      = new File(args[opt++]);
        File outputDir      = new File(args[opt++]);

        File stdoutLog = new File(outputDir, "stdout.log");
        File stderrLog = new File(outputDir, "stderr.log");
        // Both log files live inside outputDir, so that directory must already exist; from here on
        // all console output goes to these files.
        try (PrintStream stdout = new PrintStream(stdoutLog);
                PrintStream stderr = new PrintStream(stderrLog)) {
            System.setOut(stdout);
            System.setErr(stderr);

            long t0 = System.currentTimeMillis();
            new TripSegmentationMain(threadNum, null, uidFile, inputFile, outputDir).invoke();
            long t1 = System.currentTimeMillis();

            System.out.printf("duration %.03f (sec)\n", (t1-t0)/1000.0);
        } catch (IOException exp) {
            exp.printStackTrace();
        }
    }

    private File _inputFile;
    private File _outputDir;

    private File _uidFile;
    /**
     * Raw id to uid, kept in insertion order; it stays null until init creates it, so init must
     * run before doMain or close.
     */
    private Map<String, Integer> _uidMap;
    /**
     * Next uid to hand out; it starts at 1 and init moves it past every loaded uid.
     */
    private int _uid;

    public TripSegmentationMain(int threadNum, File btsFile, File uidFile,
            File inputFile, File outputDir) {
        super(threadNum);
        _inputFile  = inputFile;
        _outputDir  = outputDir;
        _uid = 1;
        _uidFile = uidFile;
        _uidMap = null;
    }

    @Override
    protected void doMain() {
        // Columns are id, timestamp, duration, BTS id, longitude, latitude. Input must be sorted
        // by id for each id to form a single group.
        try(BufferedReader br = new BufferedReader(new FileReader(_inputFile))) {
            String line = null;
            String prevId = null;
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            StrTokenizer st = StrTokenizer.getCSVInstance();
            List<LonLatTimeCdr> cdrs = new ArrayList<>();
            while ((line = br.readLine()) != null) {
                String[] tokens = st.reset(line).getTokenArray();
                try {
                    String id = tokens[0];
                    String imei = tokens[0];
                    Date ts = sdf.parse(tokens[1]);
                    // An empty duration column is read as 0 rather than failing the line.
                    int duration = tokens[2].isEmpty() ? 0 : Integer.parseInt(tokens[2]);
                    int btsId = Integer.parseInt(tokens[3]);
                    double lon = Double.parseDouble(tokens[4]);
                    double lat = Double.parseDouble(tokens[5]);

                    // Ids already in the table keep their uid across runs; unseen ids take the
                    // counter's value and advance it.
                    Integer uid = _uidMap.get(id);
                    if(uid == null) {
                        _uidMap.put(id, (uid = _uid));
                        _uid++;
                    }
                    LonLatTimeCdr cdr = new LonLatTimeCdr(lon, lat, ts,
                            String.valueOf(uid), null, imei, btsId, duration);
                    // records are grouped by id; a new id flushes the previous group to its own task
                    if(prevId != null && !prevId.equals(id)) {
                        File outputFile = prepareOutputFile(_outputDir, _uidMap.get(prevId));
                        append(new TripSegmentationThread(this, outputFile, cdrs));
                        cdrs = new ArrayList<>();
                    }
                    // A flush only happens after at least one record was added, so every list
                    // handed to a task is non-empty.
                    cdrs.add(cdr);
                    prevId = id;
                } catch (ParseException | NumberFormatException exp) {
                    // A bad line is logged and skipped; prevId is untouched, so the current group
                    // simply continues.
                    exp.printStackTrace();
                }
            }
            // The last group has no following id to trigger its flush, so it is sent here.
            if(prevId != null) {
                File outputFile = prepareOutputFile(_outputDir, _uidMap.get(prevId));
                append(new TripSegmentationThread(this, outputFile, cdrs));
            }
        } catch (IOException exp) {
            exp.printStackTrace();
        }
    }

    // output files are spread over sub-directories of 10000 uids each
    private File prepareOutputFile(File outputDir, int idx) {
        // For uid 123456 the directory is "000012" (123456/10000) and the file "00123456.csv".
        File groupDir = new File(outputDir, String.format("%06d", idx/10000));
        // mkdir creates one level only, which works because outputDir already exists.
        if(!groupDir.exists()){ groupDir.mkdir(); }
        return new File(groupDir, String.format("%08d.csv", idx));
    }

    @Override
    public void close() {
        super.close();

        // Overwrites the uid file with every entry, loaded ones first, then ids new in this run,
        // as id TAB uid.
        try (BufferedWriter bw = Files.newBufferedWriter(_uidFile.toPath())) {
            for(Map.Entry<String, Integer> entry: _uidMap.entrySet()) {
                bw.write(String.format("%s\t%d", entry.getKey(), entry.getValue()));
                bw.newLine();
            }
        } catch (IOException exp) {
            exp.printStackTrace();
        }
    }

    @Override
    public void init() {
        super.init();

        System.out.println("loading uid");
        _uidMap = new LinkedHashMap<>();
        if(_uidFile.exists()) {
            try(BufferedReader br = Files.newBufferedReader(_uidFile.toPath())){
                String line = null;
                StrTokenizer st = StrTokenizer.getTSVInstance();
                while((line=br.readLine())!=null){
                    String[] tokens = st.reset(line).getTokenArray();
                    // Each line is id TAB uid. A line without a second column is skipped.
                    if(tokens.length < 2) { continue; }
                    int uid =  Integer.parseInt(tokens[1]);
                    _uidMap.put(tokens[0], uid);
                    // The counter ends above every uid seen: from 1, uid 5 gives 6, then uid 3
                    // gives max(6,3)+1 = 7.
                    _uid = Math.max(_uid, uid)+1;
                }
            } catch (IOException exp) {
                exp.printStackTrace();
            }
        }
    }
}
