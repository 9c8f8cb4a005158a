<?xml version="1.0" encoding="UTF-8"?>
<!-- Sends one metric event: the page posts the event XML to the content server's /metric and ends
     on #OK (answer 200) or #KO, the end the sender thread (EventProcessGoogle) waits for. The post
     is synchronous and the page only changes its fragment: the sender takes any page load that
     finishes without #OK/#KO/#CANCEL as done, so the page must not finish before its URL carries
     the result. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8" indent="no"/>
	<xsl:template match="/">
		<html><body>
			<script type="text/xml" id="event"><xsl:copy-of select="metricevent"/></script>
			<script>
				var ok = false;
				try {
					var r = new XMLHttpRequest();
					r.open('POST', '@BASE@/metric', false);
					r.setRequestHeader('Content-Type', 'text/xml; charset=utf-8');
					r.send(document.getElementById('event').textContent);
					ok = r.status == 200;
				} catch (e) {
				}
				location.replace(ok ? '#OK' : '#KO');
			</script>
		</body></html>
	</xsl:template>
</xsl:stylesheet>
