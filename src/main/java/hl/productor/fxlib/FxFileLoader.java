/*
 * Parses a line-based text resource into a TrailRenderer: a header line carrying a version number,
 * then blocks opened by a "Name<<<" line and closed by a ">>>Name" line. load reads lines at the
 * top level and hands "PixelShader<<<" blocks to readPixelShader and "Scene<<<" blocks to
 * readScene, which calls readNode, which calls readMesh. Each reader takes lines from the same
 * stream until it reaches its own closing marker, so the stream position is the only state they
 * share. Markers and keys are matched ignoring case. The node gets allocBuffers after parsing,
 * including when an IOException cut parsing short.
 */
package hl.productor.fxlib;

import android.content.Context;
import android.content.res.Resources;

import com.obsavel.videoeditor.tool.Logger;

import hl.productor.fxlib.effects.TrailRenderer;

import java.io.IOException;
import java.io.InputStream;

public class FxFileLoader {

    /**
     * Reads one line from the stream.
     *
     * @return the trimmed line, the rest of the stream if it has no newline, or null at end of stream
     */
    String readLine(InputStream fs) throws IOException {
        // Each byte read is cast to one char, so only single-byte text maps one to one. A trailing
        // "\r" before the newline is removed by trim.
        String szLine = "";
        char line;
        // Reading once before the loop tells end of stream (null) apart from an empty line (""),
        // which callers depend on to keep looping.
        int c = fs.read();
        if (c < 0) {
            return null;
        }
        while (c >= 0) {
            line = (char) c;
            if (line == '\n')
                return szLine.trim();
            szLine += line;
            c = fs.read();
        }
        return szLine;
    }

    void readPixelShader(InputStream fs, TrailRenderer node) throws IOException {
        String szLine = readLine(fs);
        String shaderText = "";
        // readLine drops the newline, so it is added back after each line; lines arrive trimmed,
        // so shader indentation is lost.
        while (!szLine.equalsIgnoreCase(">>>PixelShader")) {
            shaderText += szLine;
            shaderText += '\n';
            szLine = readLine(fs);
        }
        node.setShaderSource(shaderText);
    }

    MeshGroup readNode(InputStream fs) throws IOException {
        String szLine = readLine(fs);
        String name = null;
        MeshGroup strip = new MeshGroup();
        // Lines with at least two tokens are checked for keys; "ID:" must be followed by an
        // integer or parseInt throws NumberFormatException.
        while (!szLine.equalsIgnoreCase(">>>Node")) {
            String[] tokens = szLine.split("\\s+");
            if (tokens.length >= 2) {
                if (tokens[0].equalsIgnoreCase("Name:")) {
                    name = tokens[1];
                }
                if (tokens[0].equalsIgnoreCase("ID:")) {
                    int id = Integer.parseInt(tokens[1]);
                    strip.id = id;
                }
            }
            // readMesh consumes lines through ">>>Mesh", so the next readLine here resumes inside
            // this node after the mesh.
            if (szLine.equalsIgnoreCase("Mesh<<<")) {
                MeshBuffers m = readMesh(fs);
                if (m != null)
                    strip.meshes.add(m);
            }
            szLine = readLine(fs);
        }
        return strip;
    }

    /**
     * Takes the third whitespace-separated token: "a b 100" gives 100. Fewer than three tokens
     * gives -1, which load rejects.
     */
    int parseVersion(String szLine) {
        String[] tokens = szLine.split("\\s+");
        if (tokens.length < 3) {
            return -1;
        }
        int version = Integer.parseInt(tokens[2]);
        return version;
    }

    MeshBuffers readMesh(InputStream fs) throws IOException {
        MeshBuffers m = new MeshBuffers();
        String szLine = readLine(fs);
        MeshGroup strip = new MeshGroup();
        while (!szLine.equalsIgnoreCase(">>>Mesh")) {
            String[] tokens = szLine.split("\\s+");
            if (tokens.length >= 2) {
                if (tokens[0].equalsIgnoreCase("Time:")) {
                    m.timestamp = Float.parseFloat(tokens[1]);
                }
                if (tokens[0].equalsIgnoreCase("Number_Vertex:")) {
                    int nv = Integer.parseInt(tokens[1]);
                    m.allocate(nv);
                }
            }
            // Each three-token line fills three position components and moves i by 3, so the
            // second vertex line writes indices 3, 4 and 5; lines with another token count are
            // skipped without moving i.
            if (szLine.equalsIgnoreCase("Vertex_List<<<")) {
                szLine = readLine(fs);
                int i = 0;
                while (!szLine.equalsIgnoreCase(">>>Vertex_List")) {
                    String[] toksv = szLine.split("\\s+");
                    if (toksv.length == 3) {
                        m.setPositionComponent(i++, Float.parseFloat(toksv[0]));
                        m.setPositionComponent(i++, Float.parseFloat(toksv[1]));
                        m.setPositionComponent(i++, Float.parseFloat(toksv[2]));
                    }
                    szLine = readLine(fs);
                }
            }
            // Same scheme as the vertex list, with two components per line, so the third UV line
            // writes indices 4 and 5.
            if (szLine.equalsIgnoreCase("UV_List<<<")) {
                szLine = readLine(fs);
                int i = 0;
                while (!szLine.equalsIgnoreCase(">>>UV_List")) {
                    String[] toksv = szLine.split("\\s+");
                    if (toksv.length == 2) {
                        m.setTexCoordComponent(i++, Float.parseFloat(toksv[0]));
                        m.setTexCoordComponent(i++, Float.parseFloat(toksv[1]));
                    }
                    szLine = readLine(fs);
                }
            }
            szLine = readLine(fs);
        }
        return m;
    }

    void readScene(InputStream fs, TrailRenderer node) throws IOException {
        String szLine = readLine(fs);
        // Each "Node<<<" line yields one MeshGroup added to the renderer; all other lines inside
        // the scene are ignored.
        while (!szLine.equalsIgnoreCase(">>>Scene")) {
            if (szLine.equalsIgnoreCase("Node<<<")) {
                MeshGroup strip = readNode(fs);
                if (strip != null)
                    node.addStrip(strip);
            }
            szLine = readLine(fs);
        }
    }

    public static String TAG = "FxLoader";

    public TrailRenderer load(Context context, int fxLibResId) {
        InputStream fs = null;
        TrailRenderer node = new TrailRenderer();
        try {
            fs = context.getResources().openRawResource(fxLibResId);
            String szLine = readLine(fs);

            int version = parseVersion(szLine);
            // Only versions 0 through 100 are accepted; anything else returns null instead of a
            // renderer.
            if (version < 0 || version > 100) {
                Logger.info(TAG, "Fx file version is not match(100).");
                return null;
            }

            // Top-level lines outside the two recognized blocks are skipped until end of stream.
            while (szLine != null) {
                if (szLine.equalsIgnoreCase("PixelShader<<<")) {
                    readPixelShader(fs, node);
                }
                if (szLine.equalsIgnoreCase("Scene<<<")) {
                    readScene(fs, node);
                }
                szLine = readLine(fs);
            }
            fs.close();
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached after a caught exception too, so a partly filled renderer is returned instead of
        // null.
        node.allocBuffers();
        return node;
    }
}
