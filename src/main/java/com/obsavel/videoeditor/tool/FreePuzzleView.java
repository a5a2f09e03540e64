/*
 * Hosts a set of editable overlay items (PuzzleItem cells) and turns single-finger touches into
 * drag, rotate-and-scale, per-axis stretch and tap actions on the active cell. Cells live in a
 * CellList, and setTokenList keeps one list per string key in cellLists. On ACTION_DOWN the touch
 * point is hit-tested against the active cell's control rectangles to pick a touchMode.
 * ACTION_MOVE rebuilds the cell matrix from the matrix saved at touch-down. ACTION_UP clamps
 * drags, can snap small rotations and reports results through TouchListener. The cell event
 * listeners are static fields, so every instance shares them, and drawing and touch handling both
 * stop while isDrawShow is false.
 */
package com.obsavel.videoeditor.tool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.nex.screenrecorder.videorecorder.videoeditor.R;
import com.obsavel.videoeditor.VideoEditorApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("NewApi")
public class FreePuzzleView extends View {
	/**
	 * No touch
	 */
	private static final int NONE = 0;

	/* drag the cell */
	private static final int DRAG = 1;

	/**
	 * Set when ACTION_DOWN hits the cell's delete rect; the cell event is dispatched right away,
	 * and the following moves and the up are ignored.
	 */
	private static final int ZOOM = 2;

	/* rotate the cell */
	private static final int ROTATE = 3;

	/* touch outside the cell's controls */
	private static final int DRAG_VIEW = 4;

	private static final int EDITE = 5;

	/**
	 * Set when ACTION_DOWN hits the mirror rect; moves then stretch the cell on each axis by the
	 * ratio of the finger's current to initial offset from the center.
	 */
	private static final int MIRROR = 6;

	/**
	 * Set when ACTION_DOWN hits the scale rect; the cell's tap event is dispatched on the down.
	 */
	private static final int DELETE = 7;

	/* 竖屏 View宽度 */
	private int screenWidth;
	/* 竖屏 View高度 */
	private int screenHeight;

	/* View组件长度 */
	public int borderWidth;
	/* View组件高度 */
	public int borderHeight;

	/* view组件绘图*/
	private Canvas canvas;

	private Bitmap mBitmap;

	/* 旋转图标 */
	private Bitmap rotateBitmap;

	/* 缩放图标 */
	private Bitmap scaleBitmap;

	/*drag图标*/

	private Bitmap dragSelectBitmap;

	private Bitmap dragNormalBitmap;

	private Bitmap deleteBitmap;

	private Bitmap mirrorBitmap;

	/**
	 * Horizontal stretch factor for MIRROR moves: current |dx| from the center divided by
	 * scaleFactorX.
	 */
	private float scaleX;

	private float scaleY;

	/* 点击文本框点之间的距离*/
	private float scaleFactorX;
	/**
	 * Vertical baseline for MIRROR: |dy| from touch-down to the cell center, the divisor for
	 * scaleY.
	 */
	private float scaleFactorY;

	/* 标识绘图 */
	private boolean isDrawShow;

	/**
	 * With borderY, borderWidth and borderHeight, filled from the four-entry array passed to
	 * setBorder.
	 */
	public int borderX;

	public int borderY;

	/* 点击时间 */
	private long touchTime;

	/* 当前View中心点 */
	public int centerX;

	/**
	 * With centerX, the drop point for new cells; set by setCenter or, when needsLayout is true,
	 * from the laid-out bounds.
	 */
	public int centerY;

	/**
	 * List shown and touched now; setTokenList swaps it for the list stored under another key.
	 */
	public CellList cellList;

	/**
	 * Degrees turned since touch-down in ROTATE, currentAngle minus startAngle; MIRROR reports
	 * whatever value the last rotation left here.
	 */
	public float rotateAngle;

	/**
	 * 触点到中点的距离
	 */
	float distance;

	/**
	 * 当前cell的中点
	 */
	public PointF midPoint = new PointF();

	/**
	 * 旋转时初始角度
	 */
	public float startAngle = 0;

	/**
	 * While true, the rotate, delete, mirror and scale hit tests are skipped on ACTION_DOWN, so
	 * only drag targets respond.
	 */
	public boolean isSelectMode = false;

	/**
	 * Flipped by toggleState on each touch of the mirror rect and reported through
	 * onSelectChanged.
	 */
	public boolean isToggled = false;

	/**
	 * 缩放比例
	 */
	float scale;

	/**
	 * When true, the next changed layout recenters the view and moves cells flagged to center on
	 * layout; the flag is then cleared.
	 */
	public boolean needsLayout = true;

	private TouchListener touchListener;

	/**
	 * One CellList per key, created on first use by setTokenList and kept, so switching back to a
	 * key restores its cells.
	 */
	public HashMap<String, CellList> cellLists = new HashMap<String, CellList>();

	/**
	 * 旋转角度
	 */
	public float rotation = 0;

	/**
	 * Shared paint; onDraw switches its xfermode to CLEAR to wipe the offscreen canvas and back to
	 * SRC before drawing a cell.
	 */
	Paint paint = new Paint();

	/**
	 * Touch-down coordinates; moves and the up measure their displacement from these.
	 */
	private float touchDownX = 0;

	private float touchDownY = 0;

	/**
	 * Cell center at drag start; ACTION_UP computes the clamped offset relative to this point.
	 */
	private PointF cellStartPos = new PointF();

	/**
	 * Finger distance from the center at rotate touch-down; ROTATE scale is the current distance
	 * divided by this.
	 */
	private float initialDistance = 1;

	/**
	 * 最小触控距离
	 */
	private int touchSlop;

	/**
	 * 触控模式
	 */

	private int touchMode = NONE;

	/**
	 * Each entry's matrix is rescaled in onLayout from the view size and its bitmap size.
	 */
	private List<CellBitmap> cellBitmaps = new ArrayList<CellBitmap>();

	/**
	 * Static, so a listener set on one instance replaces it for all of them and stays after the
	 * view is gone.
	 */
	private static CellSelectListener cellSelectListener;

	/**
	 * Static record of the center last used to drop a cell, updated in addCell.
	 */
	public static int centerTmpX;

	public static int centerTmpY;

	/**
	 * Finger start angle minus the rotate handle's angle, subtracted so sumRotation follows the
	 * handle rather than the finger.
	 */
	private float angleOffset = 0f;

	/**
	 * When true, ACTION_MOVE leaves the cell untouched.
	 */
	private boolean isTouchDrag = false;

	/**
	 * True while the touch may still count as a tap; a move of touchSlop pixels on either axis
	 * clears it.
	 */
	private boolean isClickTouch = false;

	/**
	 * Half the cell height, used as the margin when ACTION_UP clamps a drag vertically.
	 */
	private float borderOffsetY = 0;

	private float borderOffsetX = 0;

	/**
	 * Cell owning the current gesture; cleared on every ACTION_UP path.
	 */
	private PuzzleItem touchedCell = null;

	private static CellEditListener cellEditListener;

	private static CellRotateListener cellRotateListener;

	private static CellScaleListener cellScaleListener;

	private static CellMirrorListener cellMirrorListener;

	private static CellTapListener cellTapListener;

	private static CellCloseListener cellCloseListener;

	private static CellDeleteListener cellDeleteListener;

	private static CellFlipListener cellFlipListener;

	/**
	 * Set by endDrag; the rest of the current gesture is ignored on move, and the next ACTION_UP
	 * clears it without reporting.
	 */
	private boolean isCancelled = false;

	public void setBorder(final int[] mBorder) {

		// A null array is ignored; otherwise at least four entries are read, in the order x, y,
		// width, height.
		if (mBorder == null) {
			return;
		}
		this.borderX = mBorder[0];
		this.borderY = mBorder[1];
		this.borderWidth = mBorder[2];
		this.borderHeight = mBorder[3];

		Logger.info("xxw1", "x=" + this.borderX + "---y=" + this.borderY + "---w=" + borderWidth + "---h=" + borderHeight);

	}

	/**
	 * Shows or hides every cell; while show is false, onDraw and onTouchEvent also return at once.
	 */
	public void setIsDrawShowAll(boolean show) {

		isDrawShow = show;

		if (cellList != null) {
			for (PuzzleItem puzzleItem : cellList) {
				puzzleItem.visible = show;
			}

			invalidate();

		}

	}

	/**
	 * 设置编辑框绘制，只显示当前cell的编辑框
	 */
	public void setIsDrawShow(boolean show) {

		isDrawShow = show;

		// Nothing changes and nothing is redrawn until a cellList exists.
		if (cellList != null) {
			for (PuzzleItem puzzleItem : cellList) {
				puzzleItem.visible = false;
			}

			if (show) {
				PuzzleItem puzzleItem = cellList.getActiveCell();
				if (puzzleItem != null) {
					puzzleItem.visible = show;
				}
			}

			invalidate();

		}

	}

	public void setResetLayout(final boolean resetLayout) {
		this.needsLayout = resetLayout;
	}

	/**
	 * The first call for a key builds an empty list with this view as parent and stores it; later
	 * calls reuse that stored list.
	 */
	public void setTokenList(final String key) {

		if (cellLists.get(key) != null) {
			this.cellList = cellLists.get(key);
		} else {
			this.cellList = new CellList(this);
			cellLists.put(key, cellList);
		}

	}

	public CellList getTokenList() {
		return cellList;
	}

	public void setTouchDrag(final boolean drag) {
		this.isTouchDrag = drag;
	}

	/**
	 * These setters write static fields, so the last view to set a listener wins for all
	 * instances.
	 */
	public void setCellEditListener(final CellEditListener listener) {
		FreePuzzleView.cellEditListener = listener;
	}

	public void setCellMirrorListener(final CellMirrorListener listener) {
		FreePuzzleView.cellMirrorListener = listener;
	}

	public void setCellRotateListener(final CellRotateListener listener) {
		FreePuzzleView.cellRotateListener = listener;
	}

	public void setCellCloseListener(final CellCloseListener listener) {
		FreePuzzleView.cellCloseListener = listener;
	}

	public void setCellTapListener(final CellTapListener listener) {
		FreePuzzleView.cellTapListener = listener;
	}

	/**
	 * 两点间的距离
	 */
	private float distanceBetween(final MotionEvent event, final PointF center) {
		final float dx = event.getX() - center.x;
		final float dy = event.getY() - center.y;
		// Plain Euclidean distance, e.g. a touch 30 right and 40 below the center gives 50.
		return (float) Math.sqrt(dx * dx + dy * dy);
	}

	/**
	 * 点到中心的角度
	 */
	private float angleBetween(final MotionEvent event, final PointF center) {
		// atan2 gives degrees in (-180, 180]; because screen y grows downward, a point straight
		// below the center reads 90.
		final float angle = (float) Math.toDegrees(Math.atan2(event.getY() - center.y, event.getX() - center.x));
		return angle;
	}

	private float angleToPoint(final float x, final float y, final PointF center) {
		final float angle = (float) Math.toDegrees(Math.atan2(y - center.y, x - center.x));
		return angle;
	}

	/**
	 * Also sets midPoint as a side effect; returns the rotate handle's angle around the center
	 * minus the stored rotation, e.g. handle at 30 with rotation 10 gives 20.
	 */
	public float getCellRotation(final PuzzleItem token) {

		this.midPoint = token.getCenter();
		final RectF rect = token.getRotateRect();
		return angleToPoint(rect.centerX(), rect.centerY(), midPoint) - token.rotation;
	}

	/**
	 * Records the handle's current angle as the cell's rotation and clears active, the same step
	 * ACTION_DOWN takes on a cell's first rotation.
	 */
	public float resetCellPivot(final PuzzleItem token) {

		this.midPoint = token.getCenter();
		final RectF rect = token.getRotateRect();
		final float rotation = angleToPoint(rect.centerX(), rect.centerY(), midPoint);
		token.rotation = rotation;
		token.active = false;

		return rotation;
	}

	public void setCellSelectListener(final CellSelectListener listener) {
		FreePuzzleView.cellSelectListener = listener;
	}

	/**
	 * Toggles the toggled state and notifies the touch listener.
	 */
	private void toggleState() {
		// onTouchStateChanged gets isSelectMode before the flip, and onSelectChanged gets the new
		// isToggled after it.
		if (touchListener != null) {
			touchListener.onTouchStateChanged(isSelectMode);
		}
		if (isToggled) {
			isToggled = false;
		} else {
			isToggled = true;
		}

		if (touchListener != null) {
			touchListener.onSelectChanged(isToggled);
		}
	}

	public void setTouchListener(final TouchListener listener) {
		this.touchListener = listener;
	}

	public void setCenter(final int centerX, final int centerY) {
		this.centerX = centerX;
		this.centerY = centerY;
	}

	public void getPointCenter() {
		this.cellList.getActiveCell().getCenter();
	}

	public Bitmap getRotateBitmap() {
		return rotateBitmap;
	}

	public Bitmap getScaleBitmap() {
		return scaleBitmap;
	}

	public Bitmap getDragSelectBitmap() {
		return dragSelectBitmap;
	}

	public Bitmap getDragNormalBitmap() {
		return dragNormalBitmap;
	}

	public Bitmap getDeleteBitmap() {
		return deleteBitmap;
	}

	public Bitmap getMirrorBitmap() {
		return mirrorBitmap;
	}

	public static interface CellSelectListener {
		public void onCellSelect(final PuzzleItem cell);
	}

	/**
	 * 删除回调类
	 */
	public static interface CellDeleteListener {
		public void onCellDelete(final PuzzleItem cell);
	}

	public static interface CellEditListener {
		public void onCellEdit(final PuzzleItem cell);
	}

	public static interface CellRotateListener {
		public void onCellRotate(final PuzzleItem cell);
	}

	public static interface CellMirrorListener {
		public void onCellMirror(final PuzzleItem cell);
	}

	public static interface CellTapListener {
		public void onCellTap(final PuzzleItem cell);
	}

	public static interface CellCloseListener {
		public void onCellClose(final PuzzleItem cell);
	}

	public interface CellFlipListener {
		public void onCellFlip(PuzzleItem puzzleItem);
	}

	/**
	 * Each step moves the cell by the gap between the target and its current center, reusing the
	 * same matrix so the corrections add up. It then re-reads the center and repeats while the y
	 * still differs. Starting at i = 1, it recurses only while i + 1 < 5, so there are at most
	 * four translations; x alone never triggers another step.
	 */
	public void moveCellStep(final PuzzleItem cell, final Matrix matrix, final float touchDownX2, final float touchDownY2, final int i) {

		matrix.postTranslate(touchDownX2 - midPoint.x, touchDownY2 - midPoint.y);
		cell.setMatrix(matrix);
		midPoint = cell.getCenter();

		Logger.info("xxw3", "mid" + i + " \uff1a" + midPoint.x + " | " + midPoint.y + "| centerX:" + touchDownX2 + "| centerY");

		if (i + 1 < 5 && midPoint.y != touchDownY2) {
			moveCellStep(cell, matrix, touchDownX2, touchDownY2, i + 1);
		}
	}

	public void moveToCenter(final float touchDownX2, final float touchDownY2) {
		final Matrix matrix = new Matrix();
		PuzzleItem cell = this.cellList.getActiveCell();
		if (cell == null) {
			return;
		}
		cell.saveMatrix();
		this.midPoint = cell.getCenter();

		// The saved matrix is used only when both center coordinates are nonzero; a center of (0,
		// 120) starts from the identity matrix, so earlier transforms are dropped before the move.
		if (midPoint.x != 0 && midPoint.y != 0) {
			matrix.set(cell.getSavedMatrix());
		}

		moveCellStep(cell, matrix, touchDownX2, touchDownY2, 1);

	}

	public void scaleAndRotate(final float sx, final float sy, final float degrees) {
		// Needs an active cell. The scale and then the rotation are applied about the current
		// center, on top of the matrix saved just before.
		PuzzleItem cell = this.cellList.getActiveCell();
		cell.saveMatrix();
		this.midPoint = cell.getCenter();
		final Matrix matrix = new Matrix();
		matrix.set(cell.getSavedMatrix());
		matrix.postScale(sx, sy, midPoint.x, midPoint.y);
		matrix.postRotate(degrees, midPoint.x, midPoint.y);
		cell.setMatrix(matrix);
		invalidate();
	}

	public void setDeleteBitmap(final Bitmap deleteB) {
		this.deleteBitmap = deleteB;
	}

	/**
	 * cellList类
	 */
	public static final class CellList implements Iterable<PuzzleItem> {

		public static interface OnCellListChangedListener {
			public void onCellRemoved(PuzzleItem cell);

			void onCellAdded(PuzzleItem token);
		}

		public static interface OnCellChangedListener {
			public void onCellChanged(PuzzleItem activeCell);
		}

		/**
		 * 当前控件
		 */
		private PuzzleItem activeCell;

		/**
		 * 前台绘图
		 */
		private LinkedList<PuzzleItem> cells = new LinkedList<PuzzleItem>();

		private ArrayList<OnCellListChangedListener> cellListeners = new ArrayList<OnCellListChangedListener>();

		private ArrayList<OnCellChangedListener> cellChangeListeners = new ArrayList<CellList.OnCellChangedListener>();

		private FreePuzzleView view;

		private Activity activity;

		public CellList(final FreePuzzleView parent) {
			this.view = parent;
			// The view's context must be an Activity, or this cast throws ClassCastException.
			this.activity = (Activity) view.getContext();
			Collections.synchronizedCollection(cells);
		}

		public Activity getActivity() {
			return this.activity;
		}

		public FreePuzzleView getView() {
			return view;
		}

		/**
		 * Routes a tap by cell type: 0 rotate, 1 close, 2 flip, 4 tap; other types are ignored, as
		 * are types whose listener is null.
		 */
		public void dispatchCellTap(final PuzzleItem cell) {
			switch (cell.type) {
			case 0:
				if (FreePuzzleView.cellRotateListener != null) {
					FreePuzzleView.cellRotateListener.onCellRotate(cell);
				}
				break;
			case 1:
				if (FreePuzzleView.cellCloseListener != null) {
					FreePuzzleView.cellCloseListener.onCellClose(cell);
				}
				break;
			case 2:
				if (FreePuzzleView.cellFlipListener != null) {
					FreePuzzleView.cellFlipListener.onCellFlip(cell);
				}
				break;
			case 4:
				if (FreePuzzleView.cellTapListener != null) {
					FreePuzzleView.cellTapListener.onCellTap(cell);
				}
				break;
			}
		}

		/**
		 * Clears the active cell first and tells change listeners it is now null, then tells list
		 * listeners, then removes the cell. Listeners are told even when the cell was not in the
		 * list; the return value says whether it was.
		 */
		public boolean removeCell(final PuzzleItem token) {
			if (token == null)
				throw new NullPointerException("cannot remove null cell");

			if (token.equals(activeCell)) {
				activeCell = null;

				for (final OnCellChangedListener listener : cellChangeListeners) {
					listener.onCellChanged(activeCell);
				}
			}

			for (final OnCellListChangedListener listener : cellListeners) {
				listener.onCellRemoved(token);
			}
			return cells.remove(token);
		}

		/**
		 * Routes by type: 0 and 3 select, 1 edit, 2 delete, 4 scale, 5 mirror; ACTION_DOWN calls
		 * this when the delete rect is hit.
		 */
		public void dispatchCellEvent(final PuzzleItem cell) {
			switch (cell.type) {
			case 0:
				if (FreePuzzleView.cellSelectListener != null) {
					FreePuzzleView.cellSelectListener.onCellSelect(cell);
				}
				break;
			case 1:
				if (FreePuzzleView.cellEditListener != null) {
					FreePuzzleView.cellEditListener.onCellEdit(cell);
				}
				break;
			case 2:
				if (FreePuzzleView.cellDeleteListener != null) {
					FreePuzzleView.cellDeleteListener.onCellDelete(cell);
				}
				break;
			case 3:
				if (FreePuzzleView.cellSelectListener != null) {
					FreePuzzleView.cellSelectListener.onCellSelect(cell);
				}
				break;
			case 4:
				if (FreePuzzleView.cellScaleListener != null) {
					FreePuzzleView.cellScaleListener.onCellScale(cell);
				}
				break;
			case 5:
				if (FreePuzzleView.cellMirrorListener != null) {
					FreePuzzleView.cellMirrorListener.onCellMirror(cell);
				}
				break;
			}
		}

		/**
		 * 设置当前前台绘图
		 */
		public final void setActiveCell(final PuzzleItem cell) {
			// Only the null-to-null case is skipped; setting the same non-null cell again still
			// notifies listeners.
			if (cell == null && activeCell == null)
				return;
			activeCell = cell;
			for (final OnCellChangedListener listener : cellChangeListeners) {
				listener.onCellChanged(activeCell);
			}

		}

		@Override
		public Iterator<PuzzleItem> iterator() {
			return cells.iterator();
		}

		public void addCellListListener(final OnCellListChangedListener listener) {
			cellListeners.add(listener);
		}

		/**
		 * The first cell whose type and index both match becomes active; with no match the active
		 * cell becomes null.
		 */
		public void selectCellAt(final int type, final int id) {
			PuzzleItem cellToSelect = null;
			for (final PuzzleItem cell : cells) {

				if (cell.type == type && id == cell.index) {

					cellToSelect = cell;
					break;
				}
			}
			setActiveCell(cellToSelect);
		}

		/**
		 * 获取时间点所在的绘图cell
		 */
		public PuzzleItem findCellAt(final int type, final int timestamp) {
			PuzzleItem cellToFind = null;
			for (final PuzzleItem cell : cells) {
				// offsetX and offsetY act as an inclusive time range, so a cell with offsetX 1000
				// and offsetY 3000 matches a timestamp of exactly 3000.
				if (cell.type == type && timestamp >= cell.offsetX && timestamp <= cell.offsetY) {
					cellToFind = cell;
					break;
				}
			}
			return cellToFind;
		}

		/**
		 * 拖动时 获取
		 */
		public PuzzleItem findCellForDrag(final int type, final int id, final int timestamp, final float tmpx, final float tmpy) {

			// An exact hit inside a cell's content wins over a hit in the widened zone around a
			// cell, and within each kind the higher index wins. The cell whose index equals id is
			// skipped.
			PuzzleItem cellToFind = null;
			PuzzleItem cellToFind2 = null;
			final float x = tmpx;
			final float y = tmpy;

			final Matrix cellMatrix = new Matrix();

			// Half the screen width: 9 / 6 / 3 reduces to 1/2, so a 1080-wide screen gives 540.
			final float widthD = VideoEditorApplication.getScreenWidth(VideoEditorApplication.getInstance(), true) * 9.0F / 6.0F / 3.0F;

			final float heightD = widthD;

			for (final PuzzleItem cell : cells) {

				if (cell.type == type && id != cell.index) {

					if (timestamp >= cell.offsetX && timestamp <= cell.offsetY) {

						final RectF rect = cell.getTransformedBounds();
						if (rect.contains(x, y)) {
							cellMatrix.reset();
							cellMatrix.set(cell.getMatrix());
							// Inverting the cell matrix maps the touch into the cell's
							// untransformed space, where content spans 0 to content width and 0 to
							// content height, strictly exclusive.
							cellMatrix.invert(cellMatrix);

							final float cellLocalPos[] = new float[2];
							cellMatrix.mapPoints(cellLocalPos, new float[] { x, y });
							if (cellLocalPos[0] > 0 && cellLocalPos[0] < cell.getContentWidth()
									&& cellLocalPos[1] > 0 && cellLocalPos[1] < cell.getContentHeight()) {
								if (cellToFind == null || cell.index > cellToFind.index)
									cellToFind = cell;

							}
						}

						// Once any cell has an exact hit, the widened test is skipped for every
						// later cell.
						if (cellToFind == null) {
							// The widened box runs from left minus widthD (at least 20) for widthD
							// pixels. Vertically it extends heightD above (top at least 20) and
							// heightD below. Both the right and the bottom edge are capped by the
							// screen width minus 20.
							rect.left = rect.left - widthD;
							if (rect.left < 20)
								rect.left = 20;
							rect.right = rect.left + widthD;
							if (rect.right > VideoEditorApplication.getScreenWidth(VideoEditorApplication.getInstance(), true))
								rect.right = VideoEditorApplication.getScreenWidth(VideoEditorApplication.getInstance(), true) - 20;

							rect.top = rect.top - heightD;
							if (rect.top < 20)
								rect.top = 20;
							rect.bottom = rect.bottom + heightD;
							if (rect.bottom > VideoEditorApplication.getScreenWidth(VideoEditorApplication.getInstance(), true))
								rect.bottom = VideoEditorApplication.getScreenWidth(VideoEditorApplication.getInstance(), true) - 20;

							if (rect.contains(x, y)) {
								if (cellToFind2 == null || cell.index > cellToFind2.index)
									cellToFind2 = cell;
							}
						}
					}
				}
			}

			if (cellToFind == null)
				return cellToFind2;
			else
				return cellToFind;
		}

		public boolean isActiveCell(final PuzzleItem cell) {
			// Compares references, while removeCell matches with equals.
			return cell == activeCell;
		}

		public boolean isEmpty() {
			// Reports whether an active cell exists, not whether the list has cells; touch
			// handling treats a list with no active cell as empty.
			return this.activeCell == null;
		}

		public final PuzzleItem getActiveCell() {
			return activeCell;
		}

		public void addCellListener(final OnCellChangedListener listener) {
			cellChangeListeners.add(listener);
		}

		public void addCell(final PuzzleItem token) {
			if (token == null)
				throw new NullPointerException("cell cannot be null");
			// New cells go to the end, so iteration and drawing follow insertion order.
			cells.addLast(token);

			for (final OnCellListChangedListener listener : cellListeners) {
				listener.onCellAdded(token);
			}
		}

	}

	public class CellBitmap {
		private Bitmap bitmap;

		private Matrix matrix;
	}

	public void addCell(final PuzzleItem cell, final boolean dropUp) {
		// A cell must be unowned or already owned by the current list; any other owner throws.
		if (cell.getHost() == null) {
			cell.setHost(this.cellList);
		} else if (this.cellList != cell.getHost()) {
			throw new RuntimeException("bad token list");
		}
		this.cellList.addCell(cell);

		Logger.debug("xxw2", "FreeCell centerX:" + centerX + "  | centerY:" + centerY);
		Logger.debug("xxw2", "FreeCell centerTmpX:" + centerTmpX + "  | centerTmpY:" + centerTmpY);

		cell.setDropUp(dropUp);
		if (dropUp == true) {

			// Placement happens only when dropping and when both center coordinates are positive.
			// Types 0, 3 and 5 move by the offsets from setOffset, truncated to int, and other
			// types move to the view center.
			if (centerX > 0 && centerY > 0) {
				if (cell.type == 0 || cell.type == 3 || cell.type == 5) {
					cell.translate((int) offsetX, (int) offsetY);

				} else {
					cell.translate(centerX, centerY);
				}
				// Whichever branch holds, centerTmpX and centerTmpY end up equal to the center
				// just used.
				if (centerTmpX == 0 && centerTmpY == 0
						|| centerX != centerTmpX || centerY != centerTmpY) {
					centerTmpX = centerX;
					centerTmpY = centerY;
				}
			}
		}

		// Any text change on the cell redraws the view.
		cell.setTextListener(new PuzzleItem.TextListener() {

			@Override
			public void onTextChanged(final String text) {

				FreePuzzleView.this.invalidate();
			}
		});
		invalidate();

	}

	/**
	 * Returns the list's active cell, not the touchedCell field.
	 */
	public com.obsavel.videoeditor.tool.PuzzleItem getTouchedCell() {
		return this.cellList.getActiveCell();
	}

	/**
	 * Set the distance from the center of mobile
	 */
	public float offsetX;

	public float offsetY;

	/**
	 * addTextAt sets these before dropping a text cell.
	 */
	public void setOffset(final float x, final float y) {
		this.offsetX = x;
		this.offsetY = y;

	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(final Canvas aCanvas) {

		// When hidden, nothing is drawn, not even the offscreen bitmap.
		if (isDrawShow == false) {
			return;
		}
		super.onDraw(aCanvas);

		if (mBitmap != null)
			aCanvas.drawBitmap(mBitmap, 0, 0, this.paint);
		if (this.canvas == null) {

			// Rebuilds the screen-sized ARGB_4444 offscreen bitmap when it is missing or recycled;
			// on OutOfMemoryError mBitmap stays null and no canvas is made.
			if (mBitmap == null || mBitmap.isRecycled()) {

				try {
					mBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_4444);
				} catch (OutOfMemoryError e) {
					Logger.info("xxw", "ERROR:" + "FreePuzzleView.mBitmap" + " not createBitmap" + e);
				}

			}

			if (mBitmap != null) {
				this.canvas = new Canvas(mBitmap);
			}
		}

		// The whole offscreen canvas is cleared before each cell is drawn, so after the loop the
		// bitmap holds only the last cell.
		for (final PuzzleItem cell : cellList) {

			// 把多余的拼图 清除
			this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			this.canvas.drawPaint(this.paint);
			this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

			cell.draw(this.canvas, mBitmap, true);
		}

		// With an active cell, the bitmap is cleared once more and only that cell is drawn into
		// it.
		if (this.getTokenList() != null && this.getTokenList().getActiveCell() != null) {

			if (canvas == null || paint == null) {
				return;
			}

			this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

			this.canvas.drawPaint(this.paint);

			this.paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

			this.getTokenList().getActiveCell().draw(this.canvas, null, true);
		}

	}

	@Override
	protected void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// Runs only when the bounds changed, and any gesture mode in progress is reset.
		if (changed) {

			this.touchMode = NONE;

			if (this.needsLayout) {
				this.centerX = (left + right) / 2;
				this.centerY = (top + bottom) / 2;
				for (final CellBitmap cell : cellBitmaps) {

					final float scaleWidth = getWidth() / cell.bitmap.getWidth();
					final float scaleHeight = getHeight() / cell.bitmap.getHeight();
					cell.matrix.setScale(scaleWidth, scaleHeight);
				}

				// Only cells flagged to center on layout are moved to the new center.
				for (final PuzzleItem cell : cellList) {
					if (cell.isCenterOnLayout()) {
						cell.translate(this.centerX, this.centerY);
					}
				}

				// Cleared so later layout changes keep cell positions until setResetLayout(true).
				this.needsLayout = false;

				Logger.debug("xxw2", "onLayout changed:" + changed + " | resetLayout:" + needsLayout);
				Logger.debug("xxw2", "onLayout centerX:" + centerX + "  | centerY:" + centerY);
				Logger.debug("xxw2", "onLayout centerTmpX:" + centerTmpX + "  | centerTmpY:" + centerTmpY);
			}

		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {

		// Returning false while hidden lets touches reach views underneath.
		if (isDrawShow == false) {
			return false;
		}
		// ACTION_MASK strips the pointer index; multi-touch actions fall through the switch and
		// are consumed with true.
		final int action = event.getAction() & MotionEvent.ACTION_MASK;

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			if (cellList.isEmpty()) {
				break;
			}

			if (touchedCell == null) {

				touchedCell = this.cellList.getActiveCell();
			} else if (touchedCell.index != this.cellList.getActiveCell().index) {

				touchedCell = getTokenList().getActiveCell();
			}

			if (touchedCell == null) {
				return false;
			}

			// A locked cell refuses the gesture; returning false on a down means the later events
			// of this gesture do not come here.
			if (touchedCell.locked) {
				touchedCell = null;
				return false;
			}

			this.touchDownX = event.getX();
			this.touchDownY = event.getY();

			// The inverted cell matrix maps the down point into cell-local space for the content
			// hit test further down.
			Matrix cellMatrix = new Matrix();
			final PuzzleItem cell = touchedCell;

			cellMatrix.set(cell.getMatrix());

			cellMatrix.invert(cellMatrix);

			final float cellLocalPos[] = new float[2];
			cellMatrix.mapPoints(cellLocalPos, new float[] { touchDownX, touchDownY });
			Logger.info("abc", "px" + touchDownX + "qqpy" + touchDownY);

			RectF rotateRect;
			// ROTATE
			if (isSelectMode == false && (rotateRect = cell.getRotateRect()).contains(touchDownX, touchDownY)) {
				touchMode = ROTATE;
				this.midPoint = touchedCell.getCenter();

				this.initialDistance = distanceBetween(event, midPoint);

				startAngle = angleBetween(event, midPoint);
				// On a cell's first rotation the handle angle becomes its stored rotation. With
				// the finger at 40 and the handle at 30, angleOffset is 10.
				if (touchedCell.active) {
					rotation = angleToPoint(rotateRect.centerX(), rotateRect.centerY(), midPoint);
					touchedCell.rotation = rotation;
					touchedCell.active = false;

					angleOffset = startAngle - touchedCell.rotation;
				} else {
					rotation = angleToPoint(rotateRect.centerX(), rotateRect.centerY(), midPoint);
					angleOffset = startAngle - rotation;
				}
				touchedCell.saveMatrix();
				isClickTouch = false;
				if (touchListener != null) {
					touchListener.onTouchStateChanged(isSelectMode);
				}

				// DRAG
			} else if (cell.getDragRect().contains(touchDownX, touchDownY)) {

				// The drag handle toggles select mode. isClickTouch ends up true, because the
				// false written here is overwritten below.
				touchMode = DRAG;
				touchedCell.saveMatrix();
				touchTime = System.currentTimeMillis();
				isClickTouch = false;

				this.cellStartPos = touchedCell.getCenter();

				final int borderW_H[] = touchedCell.getSize();

				// Half of the cell's size, truncated to int, e.g. a 301-wide cell gives 150.
				this.borderOffsetX = (int) (borderW_H[0] / 2);

				this.borderOffsetY = (int) (borderW_H[1] / 2);

				if (isSelectMode == true) {
					isSelectMode = false;
				} else {
					isSelectMode = true;
				}

				if (touchListener != null) {
					touchListener.onDrawShowChanged(isSelectMode);
				}

				isClickTouch = true;

				if (touchListener != null) {
					touchListener.onTouchStateChanged(isSelectMode);
				}

			} else if (isSelectMode == false && cell.getDeleteRect().contains(touchDownX, touchDownY)) {
				touchMode = ZOOM;
				touchedCell.saveMatrix();
				touchTime = System.currentTimeMillis();
				isClickTouch = true;
				// This event fires on the down itself, and the rest of the gesture is ignored.
				cellList.dispatchCellEvent(touchedCell);
			} else if (isSelectMode == false && cell.getMirrorRect().contains(touchDownX, touchDownY)) {
				touchMode = MIRROR;
				this.midPoint = touchedCell.getCenter();

				// Baseline offsets from the center; MIRROR moves divide the current offsets by
				// these.
				this.scaleFactorX = Math.abs(event.getX() - midPoint.x);
				this.scaleFactorY = Math.abs(event.getY() - midPoint.y);
				touchedCell.saveMatrix();
				isClickTouch = false;

				toggleState();
			} else if (cell.getTransformedBounds().contains(touchDownX, touchDownY)
					&& cellLocalPos[0] > 0 && cellLocalPos[0] < cell.getContentWidth()
					&& cellLocalPos[1] > 0 && cellLocalPos[1] < cell.getContentHeight()) {
				touchMode = DRAG;
				touchedCell.saveMatrix();
				touchTime = System.currentTimeMillis();
				isClickTouch = true;

				this.cellStartPos = touchedCell.getCenter();

				final int borderW_H[] = touchedCell.getSize();

				this.borderOffsetX = (int) (borderW_H[0] / 2);

				this.borderOffsetY = (int) (borderW_H[1] / 2);

				if (touchListener != null) {
					touchListener.onTouchStateChanged(isSelectMode);
				}

			} else if (isSelectMode == false && cell.getScaleRect().contains(touchDownX, touchDownY)) {
				touchMode = DELETE;

				this.cellList.dispatchCellTap(touchedCell);

			}
			// Drag, rotate, mirror, edit and delete modes forward the down point to the cell's own
			// hitTest. Any other mode, including NONE when no control was hit, becomes DRAG_VIEW,
			// and the up then reports the touch point.
			if (touchMode != ZOOM) {
				if (touchMode == DRAG || touchMode == ROTATE || touchMode == MIRROR || touchMode == EDITE || touchMode == DELETE) {
					touchedCell.hitTest(new PointF(touchDownX, touchDownY), action, isSelectMode);
				} else {
					touchMode = DRAG_VIEW;
				}
			}

			break;
		case MotionEvent.ACTION_MOVE:
			if (touchMode == DRAG_VIEW || touchMode == ZOOM) {
				break;
			}
			if (touchedCell == null || isCancelled) {
				break;
			}

			if (isClickTouch) {
				final int mx = (int) Math.abs(event.getX() - touchDownX);
				final int my = (int) Math.abs(event.getY() - touchDownY);
				// touchSlop is 3, so a 3-pixel move on either axis ends the tap.
				if (mx >= touchSlop || my >= touchSlop) {
					isClickTouch = false;
				}
			}

			final PuzzleItem cell0 = touchedCell;

			Logger.info("isTouchDrag", isTouchDrag + "====isTouchDrag");
			if (isTouchDrag) {
				break;
			}

			final Matrix matrix = new Matrix();

			if (cellList.isEmpty()) {
				break;
			}
			if (touchedCell.isEditable() == false) {
				break;
			}
			if (touchMode == DRAG) {

				// The offset from touch-down is applied to the saved matrix, so each move replaces
				// the last one. A down at (100, 200) with the finger now at (130, 190) translates
				// the start pose by (30, -10).
				final float lx = event.getX() - touchDownX;
				final float ly = event.getY() - touchDownY;
				Logger.info("xxw3", "lx: " + lx + " | ly: " + ly);
				if (lx == 0 && ly == 0) {
					break;
				}

				this.midPoint = touchedCell.getCenter();
				matrix.set(cell0.getSavedMatrix());

				matrix.postTranslate(lx, ly);
				cell0.setMatrix(matrix);

				if (touchListener != null) {
					touchListener.onCellTransformFull(touchMode, cell0.getMatrix(),
							lx, ly, 0f, 0f, 0f,
							touchedCell.getPoints()
							, midPoint.x, midPoint.y
							, 0f, 0d, 0f, isSelectMode);
				}
				invalidate();

			} else if (touchMode == ROTATE) {

				// Rotation and scale are taken about the midPoint stored at touch-down.
				final float currentAngle = angleBetween(event, midPoint);
				this.rotateAngle = (currentAngle - startAngle);

				this.distance = distanceBetween(event, midPoint);

				scale = (distance / initialDistance);

				// Frames that shrink the cell with the finger within 40 px of the center are
				// skipped. With an initial distance of 200 and 30 now, scale 0.15 is dropped.
				if (this.scale < 1.0 && this.distance < 40)
					break;

				matrix.set(cell0.getSavedMatrix());

				matrix.postScale(scale, scale, midPoint.x, midPoint.y);
				matrix.postRotate(rotateAngle, midPoint.x, midPoint.y);

				cell0.setMatrix(matrix);

				// This works out to rotateAngle plus the handle angle at touch-down minus
				// cell.rotation; when the down set cell.rotation from the handle, it equals
				// rotateAngle.
				final float sumRotation = (currentAngle - cell0.rotation) - angleOffset;

				if (touchListener != null) {
					touchListener.onCellTransformFull(touchMode, cell0.getMatrix(), 0f, 0f, scale, scale, rotateAngle, touchedCell.getPoints(), midPoint.x, midPoint.y,
							sumRotation, 0d, startAngle, isSelectMode);
				}
				invalidate();
			} else if (touchMode == MIRROR) {

				// Per-axis ratio of current to initial offset: a baseline of 50 with the finger
				// now 100 away gives 2.0. Ratios under 0.1 are skipped.
				scaleX = Math.abs(event.getX() - midPoint.x) / scaleFactorX;
				scaleY = Math.abs(event.getY() - midPoint.y) / scaleFactorY;

				if (scaleX < 0.1 || scaleY < 0.1)
					break;

				matrix.set(cell0.getSavedMatrix());

				matrix.postScale(scaleX, scaleY, midPoint.x, midPoint.y);

				cell0.setMatrix(matrix);

				final float sumRotation = cell0.rotation;

				if (touchListener != null) {

					touchListener.onCellTransformFull(touchMode, cell0.getMatrix(), 0f, 0f, scaleX, scaleY, this.rotateAngle, touchedCell.getPoints(), midPoint.x, midPoint.y,
							sumRotation, 0d, startAngle, isSelectMode);
				}
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:

			// Ignored or cancelled gestures only reset state; clearing isCancelled here lets the
			// next gesture run normally.
			if (touchMode == ZOOM || cellList.isEmpty() || touchedCell == null || isCancelled) {
				touchMode = NONE;
				touchedCell = null;
				isCancelled = false;
				break;
			} else if (touchMode == DRAG_VIEW) {

				// A touch that hit no control reports its position on the view.
				if (touchListener != null) {
					touchListener.onTouchPoint(event.getX(), event.getY());
				}

				touchMode = NONE;
				touchedCell = null;
				break;
			}

			final float lx = event.getX() - touchDownX;
			final float ly = event.getY() - touchDownY;

			boolean isClick = false;
			// Under 5 pixels on both axes after int truncation counts as a click, so 4.9
			// qualifies. Only DRAG gestures report onClick.
			if (Math.abs((int) lx) < 5 && Math.abs((int) ly) < 5) {

				if (touchListener != null && touchMode == DRAG) {
					touchListener.onClick();
					isClick = true;
				}
			}

			if ((touchMode == DRAG)) {

				midPoint = touchedCell.getCenter();

				final PuzzleItem cellToMove = touchedCell;

				// keep the cell center inside the view, relative to its start position
				float correctedX = 0;
				boolean resetX = false;
				if (lx != 0) {
					// The center may pass an edge by up to half the cell minus 20, leaving at
					// least 20 px of the cell inside. With width 1080, half-width 150 and start x
					// 900, a center ending at 1300 is clamped to 1210, so correctedX is 310.
					if (lx > 0 && (midPoint.x > (screenWidth + this.borderOffsetX - 20))) {
						correctedX = screenWidth + this.borderOffsetX - 20 - cellStartPos.x;
						resetX = true;
					} else if (lx < 0 && (midPoint.x < (-this.borderOffsetX + 20))) {
						correctedX = (-this.borderOffsetX + 20) - cellStartPos.x;
						resetX = true;
					}
				}

				float correctedY = 0;
				boolean resetY = false;
				if (ly != 0) {
					// The vertical limits use the view's top and bottom, which are in parent
					// coordinates, not 0 and the height.
					if (ly > 0 && (midPoint.y > (getBottom() + this.borderOffsetY - 20))) {
						correctedY = getBottom() + this.borderOffsetY - 20 - cellStartPos.y;
						resetY = true;
					} else if (ly < 0 && (midPoint.y < (getTop() - this.borderOffsetY + 20))) {
						correctedY = getTop() - this.borderOffsetY + 20 - cellStartPos.y;
						resetY = true;
					}
				}

				if (resetX || resetY) {

					final Matrix matrixReset = new Matrix();
					matrixReset.set(cellToMove.getSavedMatrix());

					// An axis that stays in range keeps its raw displacement from touch-down.
					if (resetX && resetY) {
						matrixReset.postTranslate(correctedX, correctedY);
					} else if (resetY) {
						matrixReset.postTranslate(lx, correctedY);
					} else {
						matrixReset.postTranslate(correctedX, ly);
					}
					cellToMove.setMatrix(matrixReset);

					if (touchListener != null) {

						touchListener.onCellTransformFull(touchMode, cellToMove.getMatrix(), lx, ly, 0f, 0f, 0f, touchedCell.getPoints()
								, midPoint.x, midPoint.y, 0f, 0d, 0f, this.isSelectMode);
					}

					midPoint = touchedCell.getCenter();

				}

			} else if (touchMode == ROTATE) {

				final float currentAngle = angleBetween(event, midPoint);
				float sumRotation = (currentAngle - touchedCell.rotation) - angleOffset;
				if (Math.abs(sumRotation) > 0) {

					// Within 8 degrees, the negated sumRotation cancels the finger angle:
					// rotateAngle becomes cell.rotation + angleOffset - startAngle. When the down
					// set cell.rotation from the handle, that is 0, so the cell returns to its
					// start angle but keeps the scale.
					if (Math.abs(sumRotation) <= 8) {
						sumRotation = -sumRotation;

						this.distance = distanceBetween(event, midPoint);

						scale = distance / initialDistance;
						this.rotateAngle = ((currentAngle + sumRotation) - startAngle);

						final Matrix matrixRotate = new Matrix();
						matrixRotate.set(touchedCell.getSavedMatrix());

						matrixRotate.postScale(scale, scale, midPoint.x, midPoint.y);
						matrixRotate.postRotate(rotateAngle, midPoint.x, midPoint.y);

						touchedCell.setMatrix(matrixRotate);
						if (touchListener != null) {

							touchListener.onCellTransformFull(touchMode, touchedCell.getMatrix(), 0f, 0f, scale, scale, rotateAngle, touchedCell.getPoints(), midPoint.x, midPoint.y,
									0f, 0d, startAngle, this.isSelectMode);
						}
					}

				}

			}

			if (touchListener != null) {
				if (touchMode == DRAG || touchMode == ROTATE) {
					// scale keeps the value from the last rotate move or snap; for a drag it may
					// hold a value left by an earlier gesture.
					touchListener.onCellTransform(touchMode, touchedCell.getMatrix(), lx, ly, scale, midPoint.x, midPoint.y, isClick, this.isSelectMode);
				}
			}

			if (touchListener != null && touchMode == DRAG || touchListener != null && touchMode == ROTATE) {
				touchListener.onTouchEnd();
			}

			Logger.info(null, "action up.... ");
			// 单击事件
			if (isClickTouch && System.currentTimeMillis() - touchTime < 1000 && !cellList.isEmpty())
				touchedCell.notifyChanged();

			if (touchMode == EDITE) {
				if ((System.currentTimeMillis() - touchTime) < 1000) {

					if (isSelectMode == true) {
						isSelectMode = false;
					} else {
						isSelectMode = true;
					}

					if (touchListener != null) {
						touchListener.onDrawShowChanged(isSelectMode);
					}

					invalidate();
				}
			}

			// A drag ending with select mode on turns it off, so select mode entered from the drag
			// handle lasts only for that gesture.
			if (isSelectMode == true && touchMode == DRAG) {
				if (isSelectMode == true) {
					isSelectMode = false;
				} else {
					isSelectMode = true;
				}

				if (touchListener != null) {
					touchListener.onDrawShowChanged(isSelectMode);
				}

				invalidate();

			}

			touchMode = NONE;
			touchedCell = null;
			break;
		}
		return true;
	}

	public void recycleBitmaps() {
		// Null or already-recycled bitmaps are skipped and every released field is nulled, so the
		// getters return null afterwards.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
			mBitmap = null;
		}

		if (scaleBitmap != null && !scaleBitmap.isRecycled()) {
			scaleBitmap.recycle();
			scaleBitmap = null;
		}

		if (deleteBitmap != null && !deleteBitmap.isRecycled()) {
			deleteBitmap.recycle();
			deleteBitmap = null;
		}

		if (dragNormalBitmap != null && !dragNormalBitmap.isRecycled()) {
			dragNormalBitmap.recycle();
			dragNormalBitmap = null;
		}

		if (dragSelectBitmap != null && !dragSelectBitmap.isRecycled()) {
			dragSelectBitmap.recycle();
			dragSelectBitmap = null;
		}
		if (mirrorBitmap != null && !mirrorBitmap.isRecycled()) {
			mirrorBitmap.recycle();
			mirrorBitmap = null;
		}
		if (rotateBitmap != null && !rotateBitmap.isRecycled()) {
			rotateBitmap.recycle();
			rotateBitmap = null;
		}
	}

	public void endDrag() {
		// Turns off select mode and also drops the rest of the current gesture.
		if (isSelectMode == true) {
			isSelectMode = false;
			isCancelled = true;
			invalidate();
		}
	}

	public void cancelDrag() {
		// Turns off select mode but lets the current gesture continue.
		if (isSelectMode == true) {
			isSelectMode = false;
			isCancelled = false;
			invalidate();
		}
	}

	public static interface TouchListener {
		/**
		 * Called when the token was clicked.
		 */
		void onClick();

		/**
		 * Called when the touch ended.
		 */
		void onTouchEnd();

		/**
		 * Called when a cell/token transform (rotate, drag) was completed
		 */
		void onCellTransform(int touchMode, Matrix matrix, float sumMoveX, float sumMoveY, float sumScale, float mx, float my, boolean isClick,
				boolean isSelectMode);

		/**
		 * Called on each DRAG, ROTATE and MIRROR move, and when ACTION_UP clamps a drag or snaps a
		 * rotation. This view always passes 0 for cellTowardsScroll.
		 */
		void onCellTransformFull(int touchMode, Matrix matrix, float sumMoveX, float sumMoveY, float sumScale, float sumRotation, float absoluteRotation, float[] vertices, float mx, float my,
				float matrix_rotation, double cellTowardsScroll, float startAngle, boolean isSelectMode);

		void onTouchStateChanged(boolean state);

		void onDrawShowChanged(boolean drawShow);

		void onSelectChanged(boolean isToggled);

		void onTouchPoint(final float pointX, final float pointY);
	}

	public interface CellScaleListener {
		public void onCellScale(PuzzleItem puzzleItem);
	}

	/**
	 * Every constructor runs initView.
	 */
	public FreePuzzleView(final Context context, final AttributeSet attrs, final int defStyle) {

		super(context, attrs, defStyle);
		initView(context);
	}

	public FreePuzzleView(final Context context, final AttributeSet attrs) {

		super(context, attrs);
		initView(context);
	}

	public FreePuzzleView(final Context context) {

		super(context);
		initView(context);
	}

	private void initView(Context context) {
		// A fixed 3-pixel threshold before a touch stops counting as a tap.
		touchSlop = 3;

		this.screenWidth = VideoEditorApplication.getScreenWidth(context, true);
		this.screenHeight = VideoEditorApplication.getScreenWidth(context, false);

		// On OutOfMemoryError a toast is shown and mBitmap stays null; onDraw tries to create it
		// again.
		try {
			if (mBitmap == null) {
				mBitmap = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_4444);
			}
		} catch (OutOfMemoryError e) {

			ToastManager.showResourceWithOptions(R.string.export_outofmemory, -1, 0);
		}
		if (mBitmap != null) {
			this.canvas = new Canvas(mBitmap);
		}

		cellList = new CellList(this);

		if (cellList != null) {
			// These listeners redraw on any change to the first list; lists created later by
			// setTokenList do not have them.
			cellList.addCellListener(new CellList.OnCellChangedListener() {
				@Override
				public void onCellChanged(final PuzzleItem activeCell) {
					invalidate();
				}
			});

			cellList.addCellListListener(new CellList.OnCellListChangedListener() {
				@Override
				public void onCellRemoved(final PuzzleItem cell) {
					invalidate();
				}

				@Override
				public void onCellAdded(final PuzzleItem token) {
					invalidate();
				}
			});
		}

		// Each icon is decoded from resources only while its field is still null.
		if (scaleBitmap == null) {
			scaleBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.draw_btn_resize);
		}
		if (deleteBitmap == null) {
			deleteBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.new1_txt_close);
		}

		if (dragSelectBitmap == null) {
			dragSelectBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.new1_txt_edit);
		}

		if (dragNormalBitmap == null) {
			dragNormalBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.new1_txt_edit);
		}

		if (dragNormalBitmap == null) {
			dragNormalBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.new1_txt_edit);
		}

		if (mirrorBitmap == null) {
			mirrorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.draw_btn_turn);
		}

		if (rotateBitmap == null) {
			rotateBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.new1_txt_rotation);
		}

	}

	public PuzzleItem addText(final String text, int[] cx, int cy) {
		// Uses anchor 0.
		return this.addTextInternal(text, cx, cy, 0);
	}

	public PuzzleItem addTextAt(final String text,int[] xy, int wh,int anchor,float offsetX, float offsetY) {
		// The offsets are stored first because addCell reads them when it drops a cell of type 0,
		// 3 or 5.
		this.setOffset(offsetX, offsetY);
		return addTextInternal(text,xy, wh,anchor);
	}

	public PuzzleItem addTextInternal(final String text,int[] xy, int wh,int anchor) {
		// Null or empty text throws IllegalArgumentException.
		if (TextUtils.isEmpty(text)) {
			throw new IllegalArgumentException("text can not be null");
		}

		PuzzleItem cell = new PuzzleItem(cellList, text, xy, wh , anchor);
		// The new cell becomes active before addCell drops it into place and redraws.
		cellList.setActiveCell(cell);

		addCell(cell, true);
		return cell;

	}

}
