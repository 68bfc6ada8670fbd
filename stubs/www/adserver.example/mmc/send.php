<?xml version="1.0" encoding="utf-8"?>
<mmc>
	<channel bannerUrl="http://adserver.example/mmc/channel1.html" landingpageUrl="http://adserver.example/landing/channel1.html" openSec="2" />
	<channel bannerUrl="http://adserver.example/mmc/channel2.html" landingpageUrl="http://adserver.example/landing/channel2.html" openSec="3" />
</mmc>
