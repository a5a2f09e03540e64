/*
 * Turns a title config into a theme: one FxPictureEntity for each name in picSequence, timed by
 * the number in its file name, plus an optional particle group. The constructor loads all of this
 * at once. themeInit later uploads each picture's texture, and getCycleTime derives the loop
 * length from the first two picture times.
 */
package org.dradelor.videoeditor.database;

import java.io.File;
import java.util.Vector;

/**
 * 该类的主要作用是填充ThemeEntity中FxTitleEntity，并以及其内部的每个图片对象执行片元操作
 */


public class FxThemeEntity {
	private FxParticleGroup pg=null;
	private float cycleTime=0;                  //title这个圆形动画持续的时间，只是单个圆形效果的循环时间，而不是一整个相册的时间
	private Vector<FxPictureEntity> pictures = new Vector<FxPictureEntity>(); 
	/**
	 * 实现ThemeEntity中titleEntity实体类的填充
	 * @param titleEntity FxTitleEntity实体类对象
	 */
	public FxThemeEntity(FxTitleEntity titleEntity)
	{
		loadTitleResources(titleEntity);
	}
	
	public float getCycleTime(){
		// Needs at least two pictures and takes the first gap as the spacing for all. Example:
		// 0.0.png, 0.3.png and 0.6.png give (0.3-0.0)*3 = 0.9.
		cycleTime=(pictures.get(1).getTime()-pictures.get(0).getTime())*(pictures.size());
		return cycleTime;
	}
	
	public FxParticleGroup getParticleGroup() 
	{	 
		return pg;
	}
	
	/**
	 * pg stays null when the title has no particle, so call this only for titles that have one.
	 */
	public FxParticleGroup.Mode getParticleMode(){
		return pg.getParticleMode();
	}
	
	public Vector<FxPictureEntity> getPictures(){
		return pictures;
	}
	
	/**将titleEntity中的属性成员逐一赋给本类的相应属性
	 * @param titleEntity FxTitleEntity实体类对象
	@return 是否含有图片序列并加载成功
	 */
	public boolean loadTitleResources(FxTitleEntity titleEntity)
	{
		if((titleEntity.picSequence==null)|| (titleEntity.picSequence.length <= 0))
		{
			return false;
		}
		else
		{
			for(String pic : titleEntity.picSequence){          //此处调用单图参数 例如："picSequence": [ "0.3.png",     ...] ,
				// The name without its extension is the start time, so 0.3.png gives 0.3, and a
				// name that isn't a number throws NumberFormatException. The path is concatenated
				// directly: themes/a/ with foldSize 2 gives themes/a/2/0.3.png.
				float startTime = Float.valueOf(pic.substring(0,pic.lastIndexOf("."))); //文件名去掉扩展名即为该图片的时间
				FxPictureEntity fxPictureEntity=new FxPictureEntity(titleEntity.themeFilePath+titleEntity.foldSize+File.separator+pic,startTime,pic); //创建出了按照时间序列排列的每个圆形图片的对象
				pictures.add(fxPictureEntity);     //将每个序列号的圆形图例放入 vector中
			}
		}
		
		String particleStr=titleEntity.particle;
		
		//判断是否含有粒子效果
		if(particleStr!=null&&!particleStr.equals("")){
			this.pg=new FxParticleGroup(titleEntity.particle); //将title中particle项值给到前端粒子结构中
			this.pg.setParticleVS(titleEntity.particleVS); 
			this.pg.setParticleFS(titleEntity.particleFS); 
			this.pg.produceParticles(titleEntity.particleConfigPath); 
			// Set after produceParticles, so the title's value replaces the one read from the
			// particle config file.
			this.pg.setMoveFactorDirectionControl(titleEntity.moveFactorDirectionControl);
		}
		
		return true;
	}
	
	/**
	 * 将参数pictures填充到本类的pictures对象中，本操作相当于一次pictures对象的重置操作
	 * @param pictures
	 */
	public void setPictureEntity(Vector<FxPictureEntity> pictures)
	{
		// Replaces the vector reference; the old pictures are dropped, not merged.
		this.pictures = pictures;
	}
	
	public void setPictures(Vector<FxPictureEntity> pictures){
		this.pictures=pictures;
	}

	
	/**
	 * 用于每个FxPictureEntity对象的片元操作
	 */
	public void themeInit( ) {
				for(FxPictureEntity p : pictures)//遍历全部的圆形动画数据
				{
					// Return values are ignored, so a failed upload is not reported here.
					p.renderPrepare();
				}
	}
	
}
