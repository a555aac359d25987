package com.bravimex.weather3.wallpaper.data;

/**
 * 数据库任务接口
 */
public interface DatabaseTask extends Runnable {

}
