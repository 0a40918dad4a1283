/*
 * Runs trip segmentation for one subscriber's records and writes the resulting trips to that
 * subscriber's CSV file. The records are turned into string rows, passed with the caller value to
 * TripSegmentationCDR.evaluate, and each non-empty trip becomes one output line.
 */
package jp.wellavik.shibalab.cdrworks;

import com.apichon.mobility.hive.udf.ge.TripSegmentationCDR;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.ac.ut.csis.pflow.thread.ARunningThread;

import org.apache.commons.lang.StringUtils;

public class TripSegmentationThread extends ARunningThread{

    private File _outputFile;
    private List<LonLatTimeCdr> _cdrs;

    protected TripSegmentationThread(TripSegmentationMain mainThread, File outputFile, List<LonLatTimeCdr> cdrs) {
        super(mainThread);
        _outputFile = outputFile;
        _cdrs = cdrs;
    }

    @Override
    protected void doMain() {
        // The caller is taken from the first record, so the list must not be empty.
        String caller = _cdrs.get(0).getCaller();
        List<List<String>> hiveList = list2hive(_cdrs);
        List<List<String>> trips = new TripSegmentationCDR().evaluate(hiveList, caller);
        // FileWriter replaces any existing content of the output file.
        try(BufferedWriter writer = new BufferedWriter(new FileWriter(_outputFile))){
            for(List<String> trip: trips){
                if(trip!=null && !trip.isEmpty()){
                    // Each line is the caller followed by the trip's fields, all comma-separated.
                    String line = String.format("%s,%s", caller, StringUtils.join(trip,","));
                    writer.write(line);
                    writer.newLine();
                }
            }
        } catch (IOException exp) {
            exp.printStackTrace();
        }
    }

    // converts records into the row layout expected by TripSegmentationCDR
    private List<List<String>> list2hive(List<LonLatTimeCdr> cdrs) {
        List<List<String>> hiveList = new ArrayList<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for(LonLatTimeCdr cdr:cdrs) {
            // Row order is timestamp, duration, BTS id, latitude, longitude; latitude comes before
            // longitude here, unlike the input CSV.
            hiveList.add(Arrays.asList(
                    sdf.format(cdr.getTimeStamp()),
                    String.valueOf(cdr.getDuration()),
                    String.valueOf(cdr.getBtsId()),
                    String.valueOf(cdr.getLat()),
                    String.valueOf(cdr.getLon())));
        }
        return(hiveList);
    }
}
