<?xml version="1.0" encoding="utf-8"?>
<Register>
	<URL url="http://adserver.example/banner/banner.html" />
	<DID did="DEV-0001" />
	<Retry retry="30" />
	<Crazy crazy="http://adserver.example/landing/ad.html" />
</Register>
