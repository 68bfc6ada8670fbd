package com.velviria;

public class ChannlData {
	public String banner_url;
	public String landingPage_url;
	public int openSec;
	public int index;
}
