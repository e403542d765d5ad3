/*
 * Groups the nodes of a directed graph into strongly connected components. Two depth-first passes
 * are used: the first over the graph in node order, the second over the reversed graph in the
 * order the first pass produced. sort, visit and dependency share the marked, visited, groupStart
 * and remaining fields, so instances are not reentrant.
 */
package com.renvorio.pacs.tools;

public class Dependency {
    /**
     * out[u] lists the nodes u has edges to, and every entry must lie in 0..cnt-1. setEdges stores
     * the given array itself.
     */
    private int out[][];

    public Dependency(int cnt) {
        out = new int[cnt][];
        for (int i = 0; i < cnt; i++)
            out[i] = empty;
    }

    public void setEdges(int u, int edges[]) {
        out[u] = edges;
    }

    /**
     * Counts in-degrees first so each reversed row can be allocated at its exact size, then fills
     * the rows using count as a cursor.
     */
    private void reverse() {
        int count[] = new int[out.length];
        int[][] rev = new int[out.length][];
        for (int i = 0; i < out.length; i++) {
            count[i] = 0;
        }
        for (int i = 0; i < out.length; i++) {
            for (int j = 0; j < out[i].length; j++) {
                count[out[i][j]]++;
            }
        }
        for (int i = 0; i < rev.length; i++) {
            rev[i] = new int[count[i]];
        }
        for (int i = 0; i < rev.length; i++) {
            count[i] = 0;
        }
        for (int i = 0; i < out.length; i++) {
            for (int j = 0; j < out[i].length; j++) {
                rev[out[i][j]][count[out[i][j]]++] = i;
            }
        }

        out = rev;
    }

    private boolean marked[];
    private int visited[];
    private int remaining;
    private void visit(int u) {
        if (marked[u])
            return;
        marked[u] = true;
        for (int i = 0; i < out[u].length; i++) {
            int v = out[u][i];
            visit(v);
        }
        // Writing from the end leaves visited in reverse post-order. Recursion depth can reach the
        // node count.
        visited[--remaining] = u;
    }

    private boolean groupStart[];
    private void sort(int[] start) {
        if (marked == null)
            marked = new boolean[out.length];
        for (int i = 0; i < out.length; i++)
            marked[i] = false;
        if (groupStart == null)
            groupStart = new boolean[out.length];
        for (int i = 0; i < out.length; i++)
            groupStart[i] = false;
        if (visited == null)
            visited = new int[out.length];
        remaining = out.length;
        for (int s = 0; s < out.length; s++) {
            int u = start[s];
            if (marked[u])
                continue;
            visit(u);
            // Marks where each depth-first tree's block of nodes begins in visited.
            groupStart[remaining] = true;
        }
    }

    public int[][] dependency() {
        int[] start = new int[out.length];
        for (int i = 0; i < out.length; i++)
            start[i] = i;
        sort(start);
        reverse();
        int[] order = visited;
        // Clearing visited makes the second sort allocate a new array, so order is not overwritten
        // while it is read.
        visited = null;
        sort(order);
        int groups = 0;
        for (int i = 0; i < out.length; i++)
            if (groupStart[i])
                groups++;
        int[][] result = new int[groups][];
        int pos = 0;
        // For the edges 0->1, 1->0 and 1->2, visited ends as [2,0,1] and the result is
        // {{2},{0,1}}. Afterwards out holds the reversed graph.
        for (int group = 0; group < groupStart.length;) {
            int next = groupStart.length;
            for (int i = group + 1; i < next; i++)
                if (groupStart[i])
                    next = i;
            result[pos] = new int[next - group];
            for (int i = group; i < next; i++)
                result[pos][i - group] = visited[i];
            pos++;
            group = next;
        }
        return result;
    }

    private static int[] empty = new int[0];

    @Override
    public String toString() {
        String result = "";
        for (int i = 0; i < out.length; i++) {
            result += i + " ->";
            for (int j = 0; j < out[i].length; j++)
                result += " " + out[i][j];
            result += "\n";
        }
        return result;
    }

}
