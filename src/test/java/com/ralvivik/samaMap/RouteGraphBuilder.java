package com.ralvivik.samaMap;

import com.graphhopper.GraphHopper;
import com.graphhopper.util.CmdArgs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Builds the advanced map's routing graph, src/main/assets/mashhad.zip, with GraphHopper 0.3 from
 * the street file beside it (mashhad.osm): car roads, prepared with contraction hierarchies for the
 * "fastest" weighting, in a folder "mashhad/" of the zip, as the page unzips and loads it.
 * Run from the project folder after a build:
 * java -cp target/test-classes:target/classes:$(cat target/run.classpath) com.ralvivik.samaMap.RouteGraphBuilder
 */
public class RouteGraphBuilder {
    public static void main(String[] args) throws Exception {
        File folder = new File(Files.createTempDirectory("graph").toFile(), "mashhad");
        GraphHopper hopper = new GraphHopper().init(CmdArgs.read(new String[] {"osmreader.osm=src/main/assets/mashhad.osm",
                "graph.location=" + folder, "osmreader.acceptWay=CAR", "prepare.chShortcuts=fastest",
                "prepare.minNetworkSize=1", "index.highResolution=3000"}));
        hopper.importOrLoad();
        hopper.close();
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream("src/main/assets/mashhad.zip"));
        zip.putNextEntry(new ZipEntry("mashhad/"));
        for (File file : folder.listFiles()) {
            zip.putNextEntry(new ZipEntry("mashhad/" + file.getName()));
            zip.write(Files.readAllBytes(file.toPath()));
        }
        zip.close();
        System.out.println("graph: " + hopper.getGraph().getNodes() + " nodes, " + folder.list().length + " files");
    }
}
