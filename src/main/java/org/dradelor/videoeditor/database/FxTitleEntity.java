/*
 * Holds a theme title's settings as read from a config file: the picture folder and sequence, the
 * particle texture, shader and config paths, movement settings, and the move, transition and
 * filter choices. One shared instance is created on first request through getFxTitleEntityInstance
 * and filled through its public fields.
 */
package org.dradelor.videoeditor.database;

import java.io.Serializable;

/**
 * 在配置文件中，该类对象的0默认代表没有这个数据
 */

public class FxTitleEntity implements Serializable{//实现Serializable表示FxTitleEntity这个类的对象都是可序列化的
	private static final long serialVersionUID = 1L;

	/**
	 * Public and assignable, so code elsewhere can replace or clear the shared instance.
	 */
	public static FxTitleEntity uniqueInstance;//FxTitleEntity类的唯一实例对应的变量
	
	public static FxTitleEntity getFxTitleEntityInstance()
	{	
		//双重检测锁（典型的设计模式）,减少了锁产生时间的开销
		if (uniqueInstance == null)
		{
			//使用该类的时候才生成这个唯一实例
			synchronized (FxTitleEntity.class) 
			{
				// The second check inside the lock stops two threads that both saw null from
				// creating two instances.
				if (uniqueInstance == null)   //结合使用线程同步和检查实例化后的null值来确保只生成一个唯一实例
				{
					uniqueInstance = new FxTitleEntity();
				}
			}
		}	
		return uniqueInstance;
	}
	
	/** 
	 * 图片的序列文件夹名字，例如foldSize等于2，该名字就是2
	 * */
	public int foldSize = 0;

	public String themeFilePath = null; //图片的序列文件夹的完整路径
	public String particle = "";           //粒子纹理图的路径
	public String particleVS = "";      //粒子效果的顶点着色器 文件 的路径
	public String particleFS = "";      //粒子效果的片元着色器 文件 的路径
	public String particleConfigPath = "";   //粒子配置文件的路径（放着粒子信息）
	public String [] picSequence;     //主图动画片的序列数，本数据是从配置文件中寻找相应"picSequence"项的数据		
	public float [] moveFactorSpeed;  //整个相册图片结合的左右或上下动画的移动时的动画系数
	public String moveFactorDirectionControl = ""; //粒子顶点坐标移动方向的控制字符串
	public String moveFactorSpeedControl = ""; //粒子顶点坐标随时间或者其他跟时间相关的系数变化字符串
	public String musicConfig;
	public int index = -1;
	public int fxThemeId = -1;

	/**
	 * 动画移动枚举
	 */
	public enum Move
	{
		RANDOM,                    //随机 
		RANDOM_NOT_SQUARE,         //随机 且不是正方形
		ALLLEFT,                   // 全部向左
		NONE                       // 不移动
	};

	/**
	 * 过渡动画枚举
	 */
	public enum Trans
	{
		FADE,                      //淡入淡出
		SHANBAI,                   //闪白
		SHANHEI,                   //闪黑
		SLIDE,                     //滑动
		RANDOM,                    //随机
		CIRCLE,                    //圆形
		ZOOM,                      //缩放
		CLOCK,                     //时钟
		NONE                       //无
	};

	/**
	 * 过滤枚举的效果类型类
	 */
	public enum Filter
	{
		TONECURVE,                    // 色调曲线
		LOOKUP,                       // 查找
		SIPHA,
		NONE
	};
	
	/**
	 * All three stay null until their setter is called.
	 */
	private Filter filter;
	private Move move;
	private Trans trans;

	public Filter getFilter()
	{
		return filter;
	}

	public Move getMove()
	{
		return move;
	}

	public Trans getTrans()
	{
		return trans;
	}

	public void resetState()
	{
		// Only move is reset; filter and trans keep their values.
		move = Move.RANDOM;
	}

	public void setFilter(Filter filter)
	{
		this.filter = filter;
	}

	public void setMove(Move move)
	{
		this.move = move;
	}

	public void setTrans(Trans trans)
	{
		this.trans = trans;
	}

}
