/*
 * Drives one effect layer, mainNode, over the time window from startTime to endTime, feeding it up
 * to MAX_PARAMS input frames. render passes the frames straight to mainNode. renderChain first
 * runs two preprocessing pipelines, side A for frame 0 and side B for frame 1, each made of an
 * optional input layer, a chain of layers and an optional extra layer. Each side rotates its
 * results through three render targets, and then mainNode is drawn into one of pip0..pip2, whose
 * index is returned. String links added with addLink are bound onto their owner layers before each
 * stage through applyLinkParams, keyed by a stage index. setOnlyShow waits on the plain rendering
 * flag that render and renderChain set and clear.
 */
package hl.productor.fxlib;

import android.opengl.GLES20;

import com.obsavel.videoeditor.tool.Logger;

import java.util.Vector;

public class FxNodeBase {
    protected static String TAG = "FxNodeBase";
    protected static int MAX_PARAMS = 8;

    static {
        new ShaderProgram();
        new QuadMesh(2.0F, 2.0F);
    }

    /**
     * The inputA, extraA and chainA fields process params[0] in renderChain; the B fields process
     * params[1].
     */
    protected FxLayer inputA;
    protected FxLayer extraA;
    protected FxLayer inputB;
    protected FxLayer extraB;
    protected Vector<FxLayer> chainA;
    protected Vector<FxLayer> chainB;

    protected Vector<Parameter> links = new Vector<Parameter>();

    /**
     * Indexes other than 0 and 1 are ignored. Unlike addInput, this replaces the input layer and
     * never appends to a chain.
     */
    public void setInputNode(int index, FxLayer layer) {
        if (index == 0) {
            inputA = layer;
        }
        if (index == 1) {
            inputB = layer;
        }
    }

    /**
     * An index of MAX_PARAMS or more is logged and dropped; a negative index throws
     * ArrayIndexOutOfBoundsException. maxParamIndex keeps the highest index set, so setting 0 and
     * 2 gives 2 and leaves params[1] null for the render loops.
     */
    public void setParam(int index, FxFrame frame) {
        if (index >= MAX_PARAMS) {
            Logger.info(TAG, String.format("index参数超过界限：%d", MAX_PARAMS));
            return;
        }
        params[index] = frame;
        maxParamIndex = Math.max(maxParamIndex, index);
    }

    // 判断时间是否在节点的作用区间[start,end)内
    public boolean isInRange(float time) {
        return time>=startTime && time<endTime;
    }

    public FxFrame getParam(int index) {
        return params[index];
    }

    protected float startTime = 0;
    protected float endTime = 0;
    protected FxLayer mainNode = null;
    protected FxLayer outputNode = null;
    protected FxFrame[] params = new FxFrame[MAX_PARAMS];
    protected boolean disabled = false;
    /**
     * Stays -1 until the first setParam; render and renderChain loop up to this value.
     */
    protected int maxParamIndex = -1;
    protected int layer = 0;
    /**
     * A value of -1 means every frame is shown; 0 or above selects one frame for all inputs.
     */
    protected int onlyShowIndex = -1;

    public FxLayer getOutputNode() {
        return outputNode;
    }

    // add a universal param node ( param index 0 and 1 )
    public void setSpecialNode(int index, FxLayer node) {
        if (index == 0) {
            extraA = node;
        }
        if (index == 1) {
            extraB = node;
        }
    }

    public FxNodeBase(FxLayer node, float start, float end, int layer) {
        startTime = start;
        endTime = end;
        // An end time before the start is clamped to the start, making an empty range in which
        // isInRange is false for every time.
        if (endTime < startTime) {
            endTime = startTime;
        }
        inputA = null;
        extraA = null;
        inputB = null;
        extraB = null;
        chainA = new Vector<FxLayer>();
        chainB = new Vector<FxLayer>();
        mainNode = node;
        outputNode = mainNode;
    }

    public FxNodeBase(FxLayer node, float start, float end) {
        startTime = start;
        endTime = end;
        if (endTime < startTime) {
            endTime = startTime;
        }
        inputA = null;
        extraA = null;
        inputB = null;
        extraB = null;
        chainA = new Vector<FxLayer>();
        chainB = new Vector<FxLayer>();
        mainNode = node;
        outputNode = mainNode;
    }

    public void setMainNode(FxLayer node) {
        if (node != null) {
            mainNode = node;
        }
    }

    public float getEndTime() {
        return endTime;
    }

    public float getStartTime() {
        return startTime;
    }

    /**
     * True both when no frame is set (-1) and when the highest index is 1 or more; false only when
     * frame 0 is the highest index set.
     */
    public boolean isActive() {
        return maxParamIndex != 0;
    }

    private boolean rendering = false;

    public void setOnlyShow(int index) {
        // wait until the current render pass finishes (at most 10 tries)
        Logger.info("FxNodeBase", "setOnlyShow index:" + index + " only_show:"
                + onlyShowIndex + " isRendering:" + rendering);
        // Polls up to 10 times with 10 ms sleeps, so about 100 ms at most, then sets the index
        // whether or not rendering has finished.
        int maxTime = 0;
        while (rendering) {
            if (++maxTime > 10)
                break;
            try {
                Logger.info("FxNodeBase", "setOnlyShow maxTime:" + maxTime);
                Thread.sleep(10);
            } catch (Exception e) {
            }
        }
        onlyShowIndex = index;
    }

    // 渲染一个图层
    public void render(float time) {
        if (disabled)
            return;

        // Index -1 makes applyLinkParams bind every link, whatever its stage.
        applyLinkParams(-1);
        if (mainNode == null)
            return;
        rendering = true;

        // The time becomes relative to the window: start 2 and time 3.5 give 1.5; setTime gets the
        // whole duration.
        time -= startTime;

        float length = endTime - startTime;

        // In only-show mode with at least two frames, every slot gets the chosen frame and update
        // uses time 0, so the layer shows a still image.
        if (onlyShowIndex >= 0 && maxParamIndex > 0) {
            for (int i = 0; i <= maxParamIndex; i++) {
                mainNode.setLayer(i, params[onlyShowIndex]);
            }
            mainNode.setTime(length);
            mainNode.update(0);
        } else {
            for (int i = 0; i <= maxParamIndex; i++) {
                mainNode.setLayer(i, params[i]);
            }
            mainNode.setTime(length);
            mainNode.update(time);
        }

        rendering = false;
    }

    public void setLayer(int layer) {
        this.layer = layer;
    }

    public int getLayer() {
        return layer;
    }

    // 需要在GLThread中使用render_to_texture
    public int renderChain(float time, RenderTarget pip0, RenderTarget pip1,
                           RenderTarget pip2, RenderTarget pip3, RenderTarget pip4,
                           RenderTarget pip5) {

        if (disabled)
            return -1;
        if (mainNode == null)
            return -1;
        rendering = true;

        // Input, chain and extra layers get the absolute frameTime in update and the relative time
        // in setAlpha; mainNode gets the relative time in update.
        float frameTime = time;
        time -= startTime;
        float length = endTime - startTime;

        FxFrame inputTexA = params[0];
        FxFrame inputTexB = params[1];

        if (onlyShowIndex >= 0 && maxParamIndex > 0) {
            inputTexA = params[onlyShowIndex];
            inputTexB = params[onlyShowIndex];
        }

        // Side A writes into targetB (pip3..pip5); side B and the final draw write into targetA
        // (pip0..pip2).
        RenderTarget[] targetA = {pip0, pip1, pip2};
        RenderTarget[] targetB = {pip3, pip4, pip5};

        FxFrame currentInput = inputTexA;
        FxLayer currentLayer = inputA;
        FxLayer currentExtra = extraA;
        Vector<FxLayer> currentChain = chainA;

        // In only-show mode, index 1 sends the chosen frame through inputB on side A, and extra
        // layers are skipped.
        if (onlyShowIndex >= 0 && maxParamIndex > 0) {
            if (onlyShowIndex == 1)
                currentLayer = inputB;
            currentExtra = null;
        }

        // The input layer draws into slot 0, which is then swapped with slot 2; after each stage
        // the newest result sits in slot 2, leaving slots 0 and 1 free.
        if (currentLayer != null) {
            applyLinkParams(0);
            targetB[0].applyViewport(false);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            currentLayer.setTime(length);
            currentLayer.setAlpha(time);
            currentLayer.setLayer(0, currentInput);
            currentLayer.update(frameTime);
            targetB[0].restoreFramebuffer();
            RenderTarget tmp = targetB[0];
            targetB[0] = targetB[2];
            targetB[2] = tmp;
            currentInput = tmp.getTexture();
        }

        // Chain layer j draws into slot j%2 and reads the other slot's result; three layers write
        // slots 0, 1, 0. The slot written last is then swapped with slot 2.
        if (currentChain.size() > 0) {
            int i = 0;
            for (int j = 0; j < currentChain.size(); j++) {
                int k = i % 2;
                targetB[k].applyViewport(false);
                // Both sides' chains use link index 1000+j; input stages use 0 and 10, extra
                // stages 1 and 11.
                applyLinkParams(j + 1000);
                FxLayer chain = currentChain.get(j);
                chain.setTime(length);
                chain.setAlpha(time);

                if (i == 0) {
                    chain.setLayer(0, currentInput);
                } else {
                    chain.setLayer(0,
                            targetB[((i - 1)) % 2].getTexture());
                }
                chain.update(frameTime);
                targetB[k].restoreFramebuffer();
                i = i + 1;
            }
            int k = ((i - 1)) % 2;
            targetB[k].restoreFramebuffer();
            RenderTarget tmp = targetB[k];
            // swap
            if (k == 0) {
                targetB[0] = targetB[2];
                targetB[2] = tmp;
            }
            if (k == 1) {
                targetB[1] = targetB[2];
                targetB[2] = tmp;
            }
            currentInput = tmp.getTexture();
        }

        // The extra layer draws into slot 0, then the slots rotate 0←1, 1←2, 2←old 0, so its
        // result ends in slot 2.
        if (currentExtra != null) {
            applyLinkParams(1);
            targetB[0].applyViewport(false);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            currentExtra.setTime(length);
            currentExtra.setAlpha(time);
            currentExtra.setLayer(0, currentInput);
            currentExtra.update(frameTime);
            targetB[0].restoreFramebuffer();
            RenderTarget tmp = targetB[0];
            targetB[0] = targetB[1];
            targetB[1] = targetB[2];
            targetB[2] = tmp;
            currentInput = tmp.getTexture();
        }

        FxFrame currentInputB = inputTexB;
        FxLayer currentLayerB = inputB;
        currentExtra = extraB;
        currentChain = chainB;

        // In only-show mode, index 0 sends the chosen frame through inputA on side B.
        if (onlyShowIndex >= 0 && maxParamIndex > 0) {
            if (onlyShowIndex == 0)
                currentLayerB = inputA;
            currentExtra = null;
        }

        if (currentLayerB != null) {
            applyLinkParams(10);
            targetA[0].applyViewport(false);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            currentLayerB.setTime(length);
            currentLayerB.setAlpha(time);
            currentLayerB.setLayer(0, currentInputB);
            currentLayerB.update(frameTime);
            targetA[0].restoreFramebuffer();
            RenderTarget tmp = targetA[0];
            targetA[0] = targetA[2];
            targetA[2] = tmp;
            currentInputB = tmp.getTexture();
        }

        if (currentChain.size() > 0) {
            int i = 0;
            for (int j = 0; j < currentChain.size(); j++) {
                int k = i % 2;
                targetA[k].applyViewport(false);
                applyLinkParams(j + 1000);
                FxLayer chain = currentChain.get(j);
                chain.setTime(length);
                chain.setAlpha(time);

                if (i == 0) {
                    chain.setLayer(0, currentInputB);
                } else {
                    chain.setLayer(0,
                            targetA[((i - 1)) % 2].getTexture());
                }
                chain.update(frameTime);

                targetA[k].restoreFramebuffer();
                i = i + 1;
            }
            int k = ((i - 1)) % 2;
            targetA[k].restoreFramebuffer();
            RenderTarget tmp = targetA[k];
            // swap
            if (k == 0) {
                targetA[0] = targetA[2];
                targetA[2] = tmp;
            }
            if (k == 1) {
                targetA[1] = targetA[2];
                targetA[2] = tmp;
            }
            currentInputB = tmp.getTexture();
        }

        if (currentExtra != null) {
            applyLinkParams(11);
            targetA[0].applyViewport(false);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
            currentExtra.setTime(length);
            currentExtra.setAlpha(time);
            currentExtra.setLayer(0, currentInputB);
            currentExtra.update(frameTime);
            targetA[0].restoreFramebuffer();
            RenderTarget tmp = targetA[0];
            targetA[0] = targetA[1];
            targetA[1] = targetA[2];
            targetA[2] = tmp;
            currentInputB = tmp.getTexture();
        }

        // targetA[0] never holds side B's newest result, because every stage moved that result
        // into slot 2 before this draw.
        targetA[0].applyViewport(false);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        mainNode.setLayer(0, currentInput);
        mainNode.setLayer(1, currentInputB);
        // Slots 2 through maxParamIndex get the raw frames; only slots 0 and 1 are preprocessed.
        for (int i = 2; i <= maxParamIndex; i++) {
            mainNode.setLayer(i, params[i]);
        }
        mainNode.setTime(length);
        mainNode.update(time);

        targetA[0].restoreFramebuffer();
        rendering = false;

        // Tells the caller which of pip0..pip2 holds the final image after the swaps; -1 if none
        // matches.
        if (targetA[0] == pip0)
            return 0;
        if (targetA[0] == pip1)
            return 1;
        if (targetA[0] == pip2)
            return 2;

        return -1;
    }

    /**
     * The first layer for an index becomes its input layer and later ones are appended to its
     * chain. Any index other than 0 or 1 reaches the last branch and replaces inputB.
     */
    public void addInput(int i, FxLayer layer) {
        if (i == 0) {
            if (inputA != null) {
                chainA.add(layer);
            } else {
                inputA = layer;
            }
        } else if (i == 1 && inputB != null) {
            chainB.add(layer);
        } else {
            inputB = layer;
        }
    }

    /**
     * The index picks the stage whose applyLinkParams call binds this link; see the stage keys
     * used in renderChain.
     */
    public void addLink(FxLayer layer, int index, String prop, String name) {
        Parameter s = new StringParameter(prop, name);
        s.setOwner(layer);
        s.setIndex(index);
        links.add(s);
    }

    void applyLinkParams(int index) {
        int count = links.size();
        for (int i = 0; i < count; i++) {
            Parameter prop = links.get(i);
            FxLayer owner = prop.getOwner();
            // Only links with an owner are used; a negative index matches every link, otherwise
            // the index must match exactly. Only String-typed parameters are bound, through
            // bindSource on the owner.
            if (owner != null && (prop.getIndex() == index || index < 0)) {
                if (prop.getType() == ParamType.String) {
                    StringParameter s = (StringParameter) prop;
                    owner.bindSource(s.getName(), s.getStringValue());
                }
            }
        }
        if(mainNode != null){
        }
    }
}
