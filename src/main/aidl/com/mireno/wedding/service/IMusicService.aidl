package com.mireno.wedding.service;

interface IMusicService {
	void open(int pos);
	void start();
	void pause();
	void stop();
	void close();
	int getSelectedPosition();
	int getCurrentPosition();
	int getDuration();
	int getState();
	boolean isPlaying();
	void seekTo(int msec);
	String getName();
	String getFrom();
	void setMusicTypeId(String mtid);
	String getMusicTypeId();
	void notifyOutgoing();
}
