/*
 * Keeps an effect timeline in three node lists and composes one frame per call to drawFrame. The
 * first in-range node of nodes renders into a three-slot ring of frame buffers. That result is
 * copied into the next slot, and in-range pendingNodes and canvasNodes are drawn over it. A layer
 * 9 canvas node is then rendered as a transition into its own buffer. minTime and maxTime track
 * the span of added nodes, and most mutators synchronise on the track.
 */
package hl.productor.fxlib;

import android.content.Context;
import android.opengl.GLES20;

import com.obsavel.videoeditor.common.FxManager;
import com.obsavel.videoeditor.tool.Logger;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class VideoTrack implements Renderable
{
	public static String TAG = "VideoTrack";
	
	/**
	 * Nodes tagged with a layer number through addLayer. drawFrame renders each one in range with
	 * the current frame as parameter 0.
	 */
	Vector<FxNodeBase> pendingNodes;
	
	/**
	 * Main chain; drawFrame renders only the first node in range at the given time.
	 */
	Vector<FxNodeBase> nodes;
	
	/**
	 * Overlay nodes drawn in list order. Layer 9 is held back as the transition, and layer 8
	 * duplicates are rejected by addCanvasNode.
	 */
	Vector<FxNodeBase> canvasNodes;
	
	QuadMesh canvasScale;
		
	ShaderProgram renderHelper;
	QuadMesh scale;
	
	RenderTarget currentBuffer;
	
	/**
	 * Three-slot ring passed to renderChain, which returns the index of the slot holding its
	 * result; the next slot, modulo 3, receives the composited frame.
	 */
	RenderTarget[] frameBuffers;
	RenderTarget[] secondaryBuffers;
	
	RenderTarget transitionBuffer;
	RenderTarget tempBuffer;
	
	boolean finished;
	
	/**
	 * One RenderTarget per distinct layer number, kept sorted by textureUnit so hasLayer can
	 * reject repeats.
	 */
	Vector<RenderTarget> layerIndexes;

	/**
	 * Span of added nodes. minTime starts at 10000 so the first node lowers it, and maxTime starts
	 * at 0 and is what getDuration returns. Removing nodes does not shrink the span; only clearAll
	 * resets it.
	 */
	float minTime;
	float maxTime;

	NodeIndexComparator nodeComparator;

	/**
	 * 删除canvasNodes里面，layer等于layerCode的时间节点
	 */
	public void removeCanvasNodes(int layerCode) {
		// The argument is first mapped through FxManager.getFilterCategory, and that result is
		// compared with each node's layer.
		layerCode=FxManager.getFilterCategory(layerCode);
		synchronized (this) {
			if (canvasNodes != null) {
				int size = canvasNodes.size();
				// Walking from the end keeps the unvisited indexes valid while entries are
				// removed.
				for (int i = size - 1; i >= 0; i--) {
					FxNodeBase fxNodeBase = canvasNodes.get(i);
					if (fxNodeBase.getLayer() == layerCode) {
						canvasNodes.remove(i);
					}
				}
			}
		}

	}

	/**
	 * 删除pendingNodes里面，layer等于layerCode的时间节点
	 */
	public void removeNodes(int layerCode) {
		layerCode=FxManager.getFilterCategory(layerCode);
		synchronized (this) {
			if (pendingNodes != null) {
				int size = pendingNodes.size();
				for (int i = size - 1; i >= 0; i--) {
					FxNodeBase fxNodeBase = pendingNodes.get(i);
					if (fxNodeBase.layer == layerCode) {
						pendingNodes.remove(i);
					}
				}
			}
		}

	}

	/**
	 * 清楚所有时间节点
	 */
	public void clearAll() {
		synchronized (this) {
			pendingNodes.clear();
			nodes.clear();
			canvasNodes.clear();
			// Back to the initial sentinels, so getDuration returns 0 until nodes are added again.
			minTime = 10000.f;
			maxTime = 0.f;
		}
	}

	/**
	 * 清空所有nodes里面的时间节点
	 */
	public void clearNodes() {
		synchronized (this) {
			if (nodes != null) {
				nodes.clear();
			}
		}
	}

	/**
	 * 获取所有nodes数量
	 */
	public int getNodeCount() {
		synchronized (this) {
			return nodes.size();
		}
	}

	@Override
	public boolean equals(Object obj) {
		return super.equals(obj);
	}

	/**
	 * 返回nodes的最长时间
	 */
	public float getDuration() { return maxTime; }
	private Comparator<FxNodeBase> zComparator;

	public VideoTrack()
	{		
		new FxFrame();

		pendingNodes = new Vector<FxNodeBase>();
		nodes = new Vector<FxNodeBase>();
		canvasNodes = new Vector<FxNodeBase>();
		canvasScale = null;
		
		currentBuffer = null;
		frameBuffers = new RenderTarget[3];
		secondaryBuffers = new RenderTarget[3];
		transitionBuffer = new RenderTarget();
		tempBuffer = new RenderTarget();
		
		layerIndexes = new Vector<RenderTarget>();
		
		
		finished = false;
		minTime = 10000.f;
		maxTime = 0.f;

		renderHelper = new ShaderProgram();
		
		scale = new QuadMesh(2, 2);
		canvasScale = new QuadMesh(2, 2);

		nodeComparator = new NodeIndexComparator();
		// Orders canvas nodes by ascending layer, so lower layers draw first and higher ones on
		// top.
		zComparator = new Comparator<FxNodeBase>() {  
			@Override
			public int compare(FxNodeBase o1, FxNodeBase o2) {  
				Integer index1 = o1.layer;  
				Integer index2 = o2.layer;  
				return index1.compareTo(index2);  
			}  
		};
		
		// add three frame buffers
		frameBuffers[0] = new RenderTarget();
		frameBuffers[1] = new RenderTarget();
		frameBuffers[2] = new RenderTarget();
		
		secondaryBuffers[0] = new RenderTarget();
		secondaryBuffers[1] = new RenderTarget();
		secondaryBuffers[2] = new RenderTarget();
		
	}
	
	public void sortCanvasNodes()
	{
		if(canvasNodes != null && canvasNodes.size()>1)
		{
			try 
			{
				// Collections.sort is stable, so nodes on the same layer keep their insertion
				// order.
				Collections.sort(canvasNodes, zComparator);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public boolean hasLayer(int layer)
	{
		if(layerIndexes != null)
		{
			int size = layerIndexes.size();
			for(int i=0;i<size;++i)
			{
				if(layer == layerIndexes.get(i).textureUnit)
					return true;
			}
		}
		return false;
	}
	
	public FxFrame getCurrentTexture()
	{
		if(currentBuffer == null)
		{
			// Before any frame has been drawn, the first ring buffer stands in.
			currentBuffer = frameBuffers[0];
		}
		
		return currentBuffer.getTexture();
	}
	
	
	/**
	 * 根据index运算返回某一个nodes,
	 */
	public FxNodeBase getNode(int index)
	{
		// Clamps rather than fails: with 3 nodes, getNode(7) returns node 2 and getNode(-1)
		// returns node 0. Null is returned only for an empty list.
		if(nodes.size()==0)
		{
			return null;
		}
		else
		{
			if(index >nodes.size()-1)
			{
				index=nodes.size()-1;
			}
			if(index < 0)
			{
				index =0;
			}
			
			if(index >= nodes.size())
			{
				index = nodes.size()-1;
			}	
			return nodes.get(index);
		}
		
	}

	/**
	 * 添加进一个FxNodeBase到canvasNodes,返回其长度
	 */
	public int addCanvasNode(FxNodeBase node)
	{
		for(int i= 0;i<canvasNodes.size();i++)
		{
			FxNodeBase existedNode = canvasNodes.get(i);
			// Only layer 8 nodes are deduplicated, on equal start time, end time and main node. A
			// duplicate leaves the list and the span unchanged, and the current size is returned.
			if(node.layer == 8 && existedNode.startTime == node.startTime && existedNode.endTime == node.endTime && existedNode.mainNode == node.mainNode)
			{
				Logger.debug(TAG, "AddCanvas FxNodeBase has existed~");
				return canvasNodes.size();
			}
		}
		canvasNodes.add(node);
		int size = canvasNodes.size();
		
		minTime = Math.min(node.getStartTime(), minTime);
		maxTime = Math.max(node.getEndTime(), maxTime);
		return size;		
	}

	/**
	 * 添加进一个FxNodeBase到nodes,返回其长度
	 */
	public int addNode(FxNodeBase node)
	{
		synchronized(this)
		{
			nodes.add(node);
			int size = nodes.size();
			
			minTime = Math.min(node.getStartTime(), minTime);
			maxTime = Math.max(node.getEndTime(), maxTime);
			return size;
		}
	}
	
	@Override
	public boolean isReady() { return finished; }
	
	public int addLayer(FxNodeBase node, int layer)
	{
		synchronized(this)
		{
			// A new layer number gets its own RenderTarget and the list is re-sorted. Unlike
			// addNode, the node's times do not widen minTime or maxTime.
			if(!hasLayer(layer))
			{
				RenderTarget target = new RenderTarget(layer);
				
				layerIndexes.add(target);
				Collections.sort(layerIndexes, nodeComparator);
			}
			
			node.setLayer(layer);
			pendingNodes.add(node);
			
			return pendingNodes.size();
		}
	}
	
	public void updateNodes(Context context, final int getfxid)
	{
		synchronized(this)
		{
			final int size = nodes.size();
			for(int i=0;i<size;++i)
			{
				FxNodeBase node = nodes.get(i);
				// Any id other than -1 gives every node FxManager.getFilter(context, 0) as its
				// main node, while -1 restores each node's own output node. The id is passed to
				// setOnlyShow either way.
				if (getfxid != -1) {
					node.setMainNode(FxManager.getFilter(context, 0));
				} else {
					node.setMainNode(node.getOutputNode());
				}
				node.setOnlyShow(getfxid);
			}
		}
	}

	public void setCanvasSize(int width, int height)
	{
		// Resizes all six ring buffers. transitionBuffer is sized separately in drawFrame.
		for(int i = 0 ;i<frameBuffers.length;++i)
		{
			frameBuffers[i].resize(width, height);
		}
		
		for(int i = 0 ;i<secondaryBuffers.length;++i)
		{
			secondaryBuffers[i].resize(width, height);
		}
	}

	/**
	 * 按时间把nodes分为在时间范围内(left)和不在时间范围内(right)两组
	 */
	public void splitByTime(float time, Vector<FxNodeBase> left, Vector<FxNodeBase> right)
	{
		// Exceptions during the scan are caught and logged, and whatever was already sorted into
		// left and right stays there.
		try {
			for(int i=0;i<nodes.size();++i)
			{
				FxNodeBase node = nodes.get(i);
				if(node.isInRange(time))
				{
					left.add(node);
				}
				else
				{
					right.add(node);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.info("xxw3", "java.lang.ArrayIndexOutOfBoundsException: 挂掉了");
		}
	}
	
	public void drawFrame(float time)
	{
		// Works in four passes under the lock. It clears all six ring buffers, then renders the
		// first in-range main node through renderChain. Next it copies that result into the
		// following slot and draws pending and canvas nodes over it. Last, if a layer 9 node is in
		// range, it renders that transition in transitionBuffer. currentBuffer ends on whichever
		// buffer holds the final picture.
		synchronized(this)
		{
			frameBuffers[0].applyViewport(false);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			frameBuffers[0].restoreFramebuffer();
						
			frameBuffers[1].applyViewport(false);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			frameBuffers[1].restoreFramebuffer();
			
			frameBuffers[2].applyViewport(false);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			frameBuffers[2].restoreFramebuffer();
			
			secondaryBuffers[0].applyViewport(false);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			secondaryBuffers[0].restoreFramebuffer();
						
			secondaryBuffers[1].applyViewport(false);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			secondaryBuffers[1].restoreFramebuffer();
			
			secondaryBuffers[2].applyViewport(false);
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
			secondaryBuffers[2].restoreFramebuffer();
			
			int dstBuffer = -1;
			for(int i=0;i<nodes.size();++i)
			{
				FxNodeBase node = nodes.get(i);
				if(node.isInRange(time))
				{
					if(i==1)
					{
						com.obsavel.videoeditor.tool.Logger.info("","TRANSITION--IN VIDEOTRACK");
					}
					dstBuffer = node.renderChain(time, frameBuffers[0], frameBuffers[1], frameBuffers[2], secondaryBuffers[0], secondaryBuffers[1], secondaryBuffers[2]);
					if(node.isActive())
					{
						Logger.info("","Image--trans+++++++++++++++++++++++++++");
					}
					break;
				}
			}
			// With no main node in range, nothing more is drawn and currentBuffer keeps its
			// previous target.
			if(dstBuffer < 0)
				return;
			currentBuffer = frameBuffers[dstBuffer];
			
			// Next ring slot, so a result in slot 2 is copied into slot 0.
			dstBuffer = (dstBuffer + 1 ) % 3;
			
			frameBuffers[dstBuffer].applyViewport(false);
			// draw the current frame into the next buffer as background
			renderHelper.applyUniforms();
			renderHelper.bindTexture(0, currentBuffer.getTexture());
			scale.draw();
			renderHelper.unbind();
			
			for(int i=0;i<pendingNodes.size();++i)
			{
				FxNodeBase node = pendingNodes.get(i);
				if(node.isInRange(time))
				{
					node.setParam(0, currentBuffer.getTexture());
					node.render(time);
				}
			}
			
			frameBuffers[dstBuffer].restoreFramebuffer();
			frameBuffers[dstBuffer].applyViewport(false);
			FxNodeBase transitionNode = null;
			for(int i=0;i<canvasNodes.size();++i)
			{
				FxNodeBase node = canvasNodes.get(i);
				if(node.isInRange(time))
				{
					if(node.layer != 9)
					{
						// When FxConfig.disableD0 is set, in-range nodes on layers 3, 4, 5, 7 and
						// 11 are skipped; every other non-transition layer renders.
						if (FxConfig.disableD0 
								&& ( node.layer == 7 
								|| node.layer == 4 
								|| node.layer==5 
								|| node.layer==3 
								|| node.layer==11))
						{
								
						}else{
							node.render(time);
						}
					}
					
					if(node.layer == 9)
					{
						// If several layer 9 nodes are in range, the last one in list order is
						// used.
						transitionNode = node;
					}
				}
				
			}
			frameBuffers[dstBuffer].restoreFramebuffer();
			currentBuffer = frameBuffers[dstBuffer];
			
			// see if we have a transition
			if(transitionNode != null)
			{
				int backWidth = GLEnvState.viewportWidth;
				int backHeight = GLEnvState.viewportHeight;
				
				// When the shorter side is under 512, the longer side is set to 512 and the
				// shorter one is scaled by the aspect ratio. A 960x360 viewport gives 512x192 and
				// 360x640 gives 288x512, while 1920x1080 is left as is.
				if(backWidth >= backHeight)
				{
					if(backHeight < 512)
					{
						float aspect = (float)backHeight/backWidth;
						backWidth = 512;
						backHeight = (int)(aspect * backWidth);
					}
				}
				else
				{
					if(backWidth < 512)
					{
						float aspect = (float)backWidth/backHeight;
						backHeight = 512;
						backWidth = (int)(aspect * backHeight);
					}
				}
				
				transitionBuffer.resize(backWidth, backHeight);
				transitionBuffer.applyViewport(false);
				renderHelper.applyUniforms();
				renderHelper.bindTexture(0, currentBuffer.getTexture());
				canvasScale.draw();		
				renderHelper.unbind();
				
				transitionNode.render(time);
				transitionBuffer.restoreFramebuffer();
				currentBuffer = transitionBuffer;
			}
			
		}
	}
	
	/**
	 * Orders layer targets by ascending textureUnit for layerIndexes.
	 */
	class NodeIndexComparator implements Comparator <RenderTarget>
	{
	    @Override
	    public int compare(RenderTarget x1, RenderTarget x2) {
	        Integer obj1 = Integer.valueOf(x1.textureUnit);
	        Integer obj2 = Integer.valueOf(x2.textureUnit);

	        return obj1.compareTo(obj2);
	    }
	}

	@Override
	public void render() {
		// Drawing happens in drawFrame; this only marks the track finished, so isReady returns
		// true.
		finished = true;
	}
}
