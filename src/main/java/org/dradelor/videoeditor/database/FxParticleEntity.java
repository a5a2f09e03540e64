/*
 * Holds the state of one particle: its initial and current position, speed, scale, rotation
 * settings, gravity, an RGB colour with channels in 0..1 and a time-related move factor. All
 * fields are public. They are filled by the constructor or by the setters, which the particle
 * group calls while building particles from a config file or from random values.
 */
package org.dradelor.videoeditor.database;

/**
 * 主题播放器应用的粒子包括颜色,缩放,位置(这里位置包含两个,初始位置和当前位置),速度等参数
 */
public class FxParticleEntity{
	public float speedx = 0.0f;											//粒子的x轴方向的速度
	public float speedy = 0.0f;											//粒子的y轴方向的速度
	public float positionx = 0.0f;		                         		//粒子的初始位置的x轴方向的位置(对应于Opengl二维平面坐标的x轴)
	public float positiony = 0.0f; 			                     		//粒子的初始位置的y轴方向的位置(对应于Opengl二维平面坐标的y轴)
	public float currentPositionX;                               		//粒子当前时刻的x轴方向的位置
	public float currentPositionY;                               		//粒子当前时刻的y轴方向的位置
	public float scale = 1.0f;		     		                 		//粒子的缩放倍数, 如果有多张粒子纹理贴图,这里是每个纹理贴图的缩放比例,反之,则是单张粒子纹理贴图的缩放比例
	public float rotationSpeed = 0.0f;                           		//粒子的旋转速度, 是一个常量决定粒子旋转的快慢
	public boolean c_clockwize=true;									//粒子是否顺时针旋转, 在产生粒子的时候是通过函数设置的
	public float gravity = 0.0f;                                 		//粒子的重力相关量
	public float colorr = 0.0f;                                  		//colorr、colorg、colorb共同构成rgb颜色
	public float colorg = 0.0f;
	public float colorb = 0.0f;
	public float moveFactor=0.0f;										//粒子当前时刻经过的时间相关因子

	public FxParticleEntity(){
		

	}
	
	/**
	 * 类构造函数
	 * @param positionx  粒子初始位置的x轴坐标
	 * @param positiony  粒子初始位置的y轴坐标
	 * @param speedx     粒子x轴速度
	 * @param speedy	 粒子y轴速度
	 * @param c_clockwize  粒子是否顺时针旋转,true顺时针,false逆时针
	 */
	public FxParticleEntity(float positionx,float positiony,float speedx,float speedy,boolean c_clockwize){
		this.speedx = speedx;
		this.speedy=speedy;
		this.positionx = positionx;
		this.positiony = positiony;
		// The current position starts equal to the initial position, so both pairs match right
		// after construction.
		this.currentPositionX=positionx;
		this.currentPositionY=positiony;
		this.c_clockwize=c_clockwize;
	}
	
	public void setColor(int[] color){
		// An array of any other length is ignored and leaves the colour unchanged; values outside
		// 0..255 are not clamped.
		if (color.length==3) {
			colorr = color[0]/255f;    //除以255将0~255的颜色分量归一化到0~1
			colorg = color[1]/255f;
			colorb = color[2]/255f;
		}
	}
	
	public void setColor(int color){
		// Unpacks a packed 0xRRGGBB int, and any bits above the lowest 24 are dropped. Example:
		// 0xFF8000 gives r=1.0, g=128/255≈0.502, b=0.
		colorr = ((color>>16)&0xFF)/255.0f;
		colorg = ((color>>8)&0xFF)/255.0f;
		colorb = ((color>>0)&0xFF)/255.0f;
	}

	//设置重力加速度
	public void setGravity(float gravity){
		this.gravity = gravity;
	}
	
	//设置粒子随机颜色
	public void setRandomColor() {
		colorr = (float) Math.random();
		colorg = (float) Math.random();
		colorb = (float) Math.random();
	}
	//设置随机缩放量
	public void setRandomScale() {
		// Multiplies the current scale by a value in [0,1), so repeated calls keep shrinking it;
		// with scale 0.06 the result lies in [0,0.06).
		scale = (float) (scale * Math.random());
	}
	//设置随机初速度
	public void setRandomSpeed(float speedStartBegin,float speedStartEnd,float speedEndBegin,float speedEndEnd) {
		// speedx is drawn from [speedStartBegin, speedStartEnd) and speedy from [speedEndBegin,
		// speedEndEnd); bounds 0.1 and 0.3 with a random 0.5 give speedx 0.2. This overwrites any
		// speed passed to the constructor.
		speedx = speedStartBegin+(speedStartEnd-speedStartBegin) * (float) Math.random();
		speedy = speedEndBegin+(speedEndEnd-speedEndBegin) * (float) Math.random();
	}

	/*该函数设置粒子的初始缩放量
	 * */
	public void setScale(float scale){
		this.scale=scale;
	}
	
	/**
	 * 该函数为粒子设置一个范围内的随机初始缩放量,主要是用于之后产生粒子的缩放操作
	 * @param startsize 缩放量下限
	 * @param endsize 缩放量上限
	 */
	public void setRandomScale(float startsize,float endsize){
		// Uniform between the two bounds; if endsize is below startsize the range simply runs
		// downward.
		this.scale=startsize+(endsize-startsize)*(float) Math.random();
	}
}
