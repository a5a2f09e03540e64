/*
 * Builds and owns the particle list for one theme title and prepares its OpenGL resources.
 * produceParticles builds particles from a JSON config file: fillArrayFloat and fillArrayInt read
 * each attribute, and one entity is appended per index. The two SineUPParticleProduce variants
 * generate particles from random values instead. renderPrepare compiles the shader once from the
 * vertex and fragment file paths set beforehand and uploads the particle texture into
 * particleFrame, so setParticleVS and setParticleFS must be called before it.
 */
package org.dradelor.videoeditor.database;

import android.graphics.Bitmap;

import com.obsavel.videoeditor.common.FileManager;
import com.obsavel.videoeditor.imageutil.TextFileUtils;

import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.ShaderProgram;

import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 核心控制粒子的模块，对粒子进行一下的配置和管理 1、用户输入粒子纹理图路径、顶点、片元着色器文件路径
 * 2.根据配置文件生成粒子数据
 */

public class FxParticleGroup {
	//粒子效果枚举
	public enum Mode { //定义的粒子模式枚举类型
		SINEUP, NONE
	};
	//粒子颜色枚举
	public enum Color {

	};

	/**
	 * Created by renderPrepare and null until the shader has been loaded.
	 */
	ShaderProgram particleShader; // 粒子效果的shader
	/**
	 * Starts true so the first renderPrepare uploads the texture; it is cleared only after a
	 * successful upload.
	 */
	boolean isModified = true; // 粒子纹理图是否需要重新加载
	//是否成功解析顶点着色器和片元着色器
	boolean isShaderLoadSucceed=false; 
	Bitmap particleBitmap = null;
	FxFrame particleFrame = null;

	/**
	 * After renderPrepare loads the shader, this field and particleFS hold the shader source text
	 * instead of the file path.
	 */
	private String particleVS = "";  //顶点shader文件路径
	private String particleFS = "";  //片元shader文件路径
	private String particlePath = ""; //整张粒子纹理图路径
	String moveFactorDirectionControl = "";//粒子顶点坐标移动方向的控制字符串

	private Vector<FxParticleEntity> particles; //具体粒子对象

	public String getMoveFactorDirectionControl() {
		return moveFactorDirectionControl;
	}

	public String getParticleFS() {
		return particleFS;
	}

	public FxFrame getParticleFrame() {
		return particleFrame;
	}

	public Mode getParticleMode() {
		return mode;
	}

	public String getParticlePath() {
		return particlePath;
	}

	public ShaderProgram getParticleShader() {
		return particleShader;
	}

	public String getParticleVS() {
		return particleVS;
	}

	public Vector<FxParticleEntity> getParticles() {
		return particles;
	}

	//粒子效果的模式
	Mode mode = Mode.NONE;

	// 初始化封装粒子效果实体类ParticleEntity,讲解析的所有粒子放入此vector中，用于以后渲染用

	public FxParticleGroup(String pFilePath) {
		particles = new Vector<FxParticleEntity>();
		particleFrame = new FxFrame();
		particlePath = pFilePath;
	}

	/**
	 * Static and never reset, so the colour and scale tables keep cycling across calls and across
	 * every group.
	 */
	static int index;
	/**
	 * Preset tables read in turn through index modulo their length; with index 7 the colour is
	 * color[2] and the scale is scale[0].
	 */
	int[][] color={{255,255,0},{254,127,127},{166,223,28},{223,170,28},{213,144,255}};
	float []scale={0.06f,0.06f,0.06f,0.04f,0.04f,0.04f,0.03f};
	/**
	 * 产生粒子信息，为渲染粒子做前期数据准备 
	 * @param particlenumber 粒子数量
	 * @param isRandomColor 是否按预设颜色表依次设置粒子颜色
	 * @param isRandomScale 是否按预设缩放表依次设置粒子大小
	 * @param startbeginspeed 粒子起始速度1
	 * @param startendspeed	粒子起始速度		  2
	 * @param endbeginspeed  粒子最终速度       1
	 * @param endendspeed   粒子最终速度       2
	 */
	private void SineUPParticleProduce(int particlenumber,boolean isRandomColor,boolean isRandomScale,float startbeginspeed,float startendspeed,float endbeginspeed,float endendspeed){
		particles.clear();
		particles.clear();
		// Particles are spread evenly across x, so 5 particles get x of 0, 0.25, 0.5, 0.75 and 1,
		// while y is random in [0,1).
		for (int i = 0; i < particlenumber; i++) {
			//isRandomColor，isRandomScale为true时，按预设的颜色表和缩放表依次为粒子取值
			float x=(float) i/(float)(particlenumber-1);
			float y=(float) Math.random();
			// This speed is replaced by setRandomSpeed below, so only the ranges passed in decide
			// the final speeds.
			float speedy=(float) Math.random()*0.2f;
			FxParticleEntity entity=new FxParticleEntity(x, y, 0, speedy, true);//顺时针旋转
			if(isRandomColor){
				entity.setColor(color[index%color.length]);
			}
			if(isRandomScale){
				entity.setScale(scale[index%scale.length]);
			}
			index++;
			//设置粒子的随机初速度，即粒子开始运动的速度
			entity.setRandomSpeed(startbeginspeed, startendspeed, endbeginspeed, endendspeed);
			particles.add(entity);
		}
	}
	
	/*
	 * 产生位置随机分布、缩放量在startscale~endscale之间随机的粒子
	 * */
	private void SineUPParticleProduce(int particlenumber,boolean isRandomColor,float startscale,float endscale,float startbeginspeed,float startendspeed,float endbeginspeed,float endendspeed){
		particles.clear();
		particles.clear();
		for (int i = 0; i < particlenumber; i++) {
			// Unlike the first variant, x is random rather than evenly spaced, colour is fully
			// random and scale is drawn from [startscale, endscale).
			float x=(float) Math.random();
			float y=(float) Math.random();
			float speedy=(float) Math.random()*0.2f;
			FxParticleEntity entity=new FxParticleEntity(x, y, 0, speedy, true);//顺时针旋转
			if(isRandomColor){
				entity.setRandomColor();
			}
			entity.setRandomScale(startscale, endscale);
			entity.setRandomSpeed(startbeginspeed, startendspeed, endbeginspeed, endendspeed);
			particles.add(entity);
		}
	}
	
	/*производит выделение данных из JSONObject типа float
	 * @param configMode 用于标识配置文件是哪一种模式
	 * @param configName 用于标识键值文件中相应项
	 * @param num 粒子数量*/
	private float[] fillArrayFloat(JSONObject object,String configMode,String configName,int num) throws JSONException
	{
		// Reads the raw number list under configName, and the mode string under configMode then
		// decides how it becomes per-particle values; if either key is missing, a JSONException is
		// thrown.
		JSONArray tmp=object.getJSONArray(configName);  //得到具有初始化数组
		float[] values=new float[tmp.length()];
				
		for(int i=0;i<tmp.length();++i)  
			values[i]=(float) tmp.getDouble(i);   	  //读取初始化数据
		
		String str=object.getString(configMode);  //得到配置模式  随机随机线性等
		
		float[] dest = values;
		// In array mode the listed values are returned as they are, so the result may hold fewer
		// or more entries than num.
		if(str.equals("array"))
		{
			return dest;
		}
		
		else if(str.equals("randomArea")) // 随机区域
		{
			dest = new float[num];
			for(int i=0;i<dest.length;++i)
				dest[i] = values[0]+((float) Math.random()*(values[1]-values[0]));     //在两个值之间随机取值
		}
		
		else if(str.equals("lineArray")) // 线性 随机线性等
		{
			dest = new float[num];
			// lineArray spreads num values upward from 0 in steps of (values[1]-values[0])/num;
			// values 0.2 and 1.2 with num 4 give a step of 0.25 and results 0, 0.25, 0.5, 0.75.
			float interval = (values[1]-values[0])/num;
			for(int i=0;i<dest.length;++i)
				dest[i] = i * interval;                    //从0开始按间隔递增
		}
		
		// Any other mode string also returns the listed values unchanged.
		return dest;
	}
	
	/*该函数用于解析具有int的JSONObject 类型数据
	 * */
	private int[] fillArrayInt(JSONObject object,String mode,String entry,int num) throws JSONException
	{
		JSONArray tmp=object.getJSONArray(entry);
		int[] dest=new int[tmp.length()];
		//按十六进制解析颜色值
		for(int i=0;i<tmp.length();++i)  
		{
			// Each entry is a hex string such as FF8000, parsed to 0xFF8000; a non-hex string
			// throws NumberFormatException, which is not a JSONException.
			dest[i]=Integer.parseInt(tmp.getString(i), 16); 
		}
					
		String str=object.getString(mode);
		
		if(str.equals("array"))
			return dest;
		else if(str.equals("randomArea"))
		{
			int[] area = new int[num];
			for(int i=0;i<area.length;++i)
			{
				// randomArea blends the first two colours with one random weight f per particle,
				// channel by channel for shifts 0, 8 and 16. Example: FF0000 and 0000FF with f=0.5
				// give 127 in both red and blue, i.e. 0x7F007F.
				float f = (float) Math.random();     //在两个颜色之间按通道随机取值
				for(int s=0;s<=16;s+=8)
					area[i] |= (int)(((dest[0]>>s)&0xFF)*(1-f)+((dest[1]>>s)&0xFF)*f) << s;
			}
			return area;
		}
		
		// Any other mode returns the parsed list unchanged.
		return dest;
	}
	
	/**
	 * 用于产生粒子的数据
	 * @param filePath  定义的配置文件路径
	 */
	private void particleProduce(String filePath) {
		// If the file can't be read, nothing is added. A JSONException stops parsing before any
		// particle is added, because all arrays are filled first.
		String strFileContent = TextFileUtils.readTextFile(filePath); 
		if (strFileContent != null) 
		{
			try {
				JSONObject data = new JSONObject(strFileContent);

				String numStr = data.getString("num");
				
				moveFactorDirectionControl  = data.getString("moveFactorDirectionControl");
				
				// num must be a decimal string, and a NumberFormatException here is not caught.
				int num = Integer.parseInt(numStr);
				//解析粒子数量
				float[] positionX = fillArrayFloat(data,"positionXControl","positionX",num);     //float 类型直接调用
				float[] positionY = fillArrayFloat(data,"positionYControl","positionY",num);
				int[] c = fillArrayInt(data,"colorControl","color",num);
				float[] area = fillArrayFloat(data, "areaControl", "area", num);
				float[] speedX = fillArrayFloat(data, "speedXControl", "speedX", num);
				float[] speedY = fillArrayFloat(data, "speedYControl", "speedY", num);
				float[] moveFactorSpeed = fillArrayFloat(data,"moveFactorSpeedControl","moveFactorSpeed",num);
				
				//保险措施,防止因为没有读到足够的数据造成越距
				if(positionX.length < num)
					num = positionX.length;
				if(positionY.length < num)
					num = positionY.length;
				if(c.length < num)
					num = c.length;
				if(area.length < num)
					num = area.length;
				if(speedX.length < num)
					num = speedX.length;
				if(speedY.length < num)
					num = speedY.length;
				if(moveFactorSpeed.length < num)
					num = moveFactorSpeed.length;
				
				// New particles are appended to whatever the list already holds, because this
				// method does not clear it.
				for(int i = 0; i < num; ++i) {
					//创建粒子通过粒子的构造函数涉及粒子运动的初始化参数
					FxParticleEntity entity = new FxParticleEntity(positionX[i], positionY[i], 
							speedX[i], speedY[i], true);//顺时针旋转
					entity.setScale(area[i]);
					entity.setColor(c[i]); 
					entity.moveFactor = moveFactorSpeed[i]; 
					particles.add(entity);					
				}		
			} catch (JSONException e) {

				e.printStackTrace();
			}

		}
	}
	
	
	/**  判断粒子的纹理图片路径是否发生变化，如果发生变化需要重新加载粒子纹理图
	 * @param pFilePath 新的粒子纹理图路径
	 * @return 总是返回true
	 */
	
	public boolean particleChange(String pFilePath) {
		// Only marks the texture for reload; particlePath itself is not changed here, and
		// setParticlePath does that.
		if(particlePath != pFilePath)
		{
			//图片路径发生变化，则重新加载粒子纹理图到前端渲染
			isModified=true;
		}
		return true;
	}
	
	public Vector<FxParticleEntity> produceParticles(String filePath){
		particleProduce(filePath);
		return particles;
	}

	public boolean renderPrepare() {
		
		// Shader loading runs at most once: it needs both paths non-empty and no earlier success,
		// and afterwards the two fields hold source text.
		if ((!isShaderLoadSucceed)&&particleVS!=null&&!particleVS.equals("")&&particleFS!=null&&!particleFS.equals("")) {	
			particleVS=TextFileUtils.readTextFile(particleVS);// 读取顶点着色器的脚本
	        particleFS=TextFileUtils.readTextFile(particleFS);// 读取片元着色器的脚本
	        particleShader = new ShaderProgram(particleVS,particleFS);//创建shader对象	        		        
	        particleShader.render();//前端执行shader程序
	        isShaderLoadSucceed=true;
		}
		
		// 初始化粒子贴图，从原始文件路径中解析生成需要的 bitmap 对象，利用Opengl操作纹理贴图
		if (isModified) { //标示粒子的纹理图片是否需要重新加载
			if (particlePath != null && !particlePath.equals("")) {
				// A bitmap left over from a failed upload is reused instead of being decoded
				// again.
				if (particleBitmap == null) {
					particleBitmap = FileManager
							.decodeBitmap(particlePath);
				}

				if (particleBitmap != null) {
					//将particleBitmap的像素渲染到particleFrame并转化为opengl的纹理
					if (particleFrame.updateFromBitmap(particleBitmap, false)) {
						// Only a successful upload clears isModified and frees the bitmap; on
						// failure both stay so the next call retries.
						isModified = false;
						if (!particleBitmap.isRecycled()) {
							particleBitmap.recycle();
							particleBitmap = null;
						}
					} 
				}	
			}	
		}
		// Returns true in every case, whether or not the shader or the texture was loaded.
		return true;
	}

	public void setMoveFactorDirectionControl(String moveFactorDirectionControl) {
		this.moveFactorDirectionControl = moveFactorDirectionControl;
	}

	public void setParticleFS(String particleFS) {
		this.particleFS = particleFS;
	}

	public void setParticlePath(String particlePath) {
		this.particlePath = particlePath;
	}

	public void setParticleVS(String particleVS) {
		this.particleVS = particleVS;
	}


	public void sineupParticleProcess(float timeStep) {
	}

}
