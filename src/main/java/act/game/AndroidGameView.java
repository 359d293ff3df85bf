/*
 * Connects Android input and surface lifecycle to a GameEngine. Key events become small negative
 * codes passed to the engine's onTouchDown and onTouchUp. Touch events are routed by action to
 * onTouchMove, onDrag or onUpdate. Surface callbacks record the view size and, on the first
 * surfaceCreated, build the engine and push a SplashScreen. The static instance lets other classes
 * reach this view's context and its engine.
 */
package act.game;

import android.content.Context;
import android.graphics.Paint;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.lang.reflect.Method;

import unnamed.Painter;
import unnamed.SplashScreen;
import unnamed.GameEngine;

public class AndroidGameView extends SurfaceView implements SurfaceHolder.Callback  {
	public SurfaceHolder holder;
	public Painter graphics = new Painter();
	public GameEngine game;
	/**
	 * Set by each constructor call, so it refers to the most recently built view; Image.loadAsset
	 * and SpriteSheet.render read the context and the game through it.
	 */
	public static AndroidGameView instance;
	
	public AndroidGameView(Context context) {
		super(context);
		new Paint();
		instance=this;
		
		setFocusable(true);
		setFocusableInTouchMode(true);

		holder = getHolder();
		holder.addCallback(this);
	}
	
	/**
	 * Maps a key code to the engine's negative direction codes; unlisted keys give 0, and both 66
	 * and 23 give the centre code -5. The back key (4) ends the process instead of returning a
	 * code.
	 */
	private static int translateKey(KeyEvent event){
		switch(event.getKeyCode()){
		case 19:
			return -1;//up
		case 22:
			return -4;//right
		case 21:
			return -3;//left
		case 4:
			// back key quits
			System.exit(0);
			break;
		case 66:
		case 23:
			return -5;//centerKey
		case 20:
			return -2;//down
		}
		return 0;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		game.onTouchDown(translateKey(event));
		return true;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		game.onTouchUp(translateKey(event));
		return true;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Coordinates are truncated to int; in the second-pointer cases they are replaced only if
		// the reflective call succeeds, otherwise the first pointer's position is kept.
		int x = (int) event.getX();
		int y = (int) event.getY();
		Log.e("XY",x+" , "+y);
		// getAction() is compared unmasked, so the pointer-index bits in the value pick the case,
		// and any value not listed falls to default and calls onUpdate.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case 5:// ACTION_POINTER_DOWN
			game.onTouchMove(x, y);
			break;
		case MotionEvent.ACTION_UP:
		case 6:// ACTION_POINTER_UP
			game.onUpdate();
			break;
		case 2:// MotionEvent.ACTION_MOVE:
			game.onDrag(x, y);
			break;
		case 4: // ACTION_OUTSIDE:
			break;
		case 261:// ACTION_POINTER_2_DOWN
			// 通过反射读取第二个触点的坐标，系统不支持多点触摸时会抛出异常
			try {
				Method getX = MotionEvent.class.getMethod("getX",int.class);
				if (getX != null) {
					Object o = getX.invoke(event, 1);
					if (o instanceof Number)
						x = ((Number) o).intValue();
				}
				Method getY = MotionEvent.class.getMethod("getY",int.class);
				if (getY != null) {
					Object o = getY.invoke(event, 1);
					if (o instanceof Number)
						y = ((Number) o).intValue();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			game.onTouchMove(x, y);
			break;
		case 262: // ACTION_POINTER_2_UP
			// 通过反射读取第二个触点的坐标，系统不支持多点触摸时会抛出异常
			try {
				Method getX = MotionEvent.class.getMethod("getX",int.class);
				if (getX != null) {
					Object o = getX.invoke(event, 1);
					if (o instanceof Number)
						x = ((Number) o).intValue();
				}
				Method getY = MotionEvent.class.getMethod("getY",int.class);
				if (getY != null) {
					Object o = getY.invoke(event, 1);
					if (o instanceof Number)
						y = ((Number) o).intValue();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			game.onUpdate();
			break;
		default:
			game.onUpdate();
			break;
		}
		return true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
            int height) {
    	System.out.println("surfaceChanged");
    	System.out.println(new StringBuilder().append(width).append(",").append(height).toString());
    	// Overwrites the size first read in surfaceCreated with the size the surface reports on
    	// each change.
    	viewWidth=width;
    	viewHeight=height;
	}

    public
	int viewWidth,viewHeight;
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    	System.out.println("surfaceCreated");
    	viewWidth=getWidth();
    	viewHeight=getHeight();
    	// The engine is built once per view, so a recreated surface keeps the existing engine and
    	// its screens rather than restarting at the splash screen.
    	if(game==null) {
    		game = new GameEngine();
    		game.pushScreen(new SplashScreen(game));
    	}
	}
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {}


}
