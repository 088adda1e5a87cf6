/*
 * Loads a prepared routing graph from graphPath off the UI thread and reports the outcome through
 * portlet fields: graphHopper and graphLoaded on success, graphLoadFailed on any error. The task's
 * result is always null, so the empty onGraphLoaded hook always receives null.
 */
package com.ralvivik.samaMap;

import android.os.AsyncTask;

import com.graphhopper.GraphHopper;
import com.graphhopper.routing.Path;

class GraphLoadTask extends AsyncTask<Void, Void, Path> {
    final TransparentMapAdvancePortlet portlet;
    final String graphPath;

    GraphLoadTask(TransparentMapAdvancePortlet portlet, String graphPath) {
        this.portlet = portlet;
        this.graphPath = graphPath;
    }

    protected Path loadGraph(Void... params) {
        try {
            com.renvinor.log.DebugLog.debug("loading graph 2(" + graphPath + ") ... ");
            GraphHopper tmpHopper = new GraphHopper().forMobile();
            // The weighting the graph was prepared with; "true" would be taken as "shortest".
            tmpHopper.setCHShortcuts("fastest");
            tmpHopper.load(graphPath);
            int nodesCount = tmpHopper.getGraph().getNodes();
            // A graph with zero nodes counts as a failure: the throw lands in the catch below,
            // which sets graphLoadFailed.
            if (nodesCount == 0) {
                throw new Exception("bug in  loading nodes");
            }
            System.out.println("found graph with " + nodesCount + " nodes");
            portlet.graphHopper = tmpHopper;
            portlet.graphLoaded = true;
        } catch (Throwable ex) {
            System.out.println("errrrrrrrrrrrrrrrrrrrrr: " + graphPath + " " + ex.getMessage());
            portlet.graphLoadFailed = true;
        }
        return null;
    }

    protected void onGraphLoaded(Path arg) {
    }

    @Override // android.os.AsyncTask
    protected Path doInBackground(Void[] voids) {
        return loadGraph(voids);
    }

    @Override // android.os.AsyncTask
    protected void onPostExecute(Path path) {
        onGraphLoaded(path);
    }
}
