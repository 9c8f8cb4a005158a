<?xml version="1.0" encoding="UTF-8"?>
<!-- Sends one metric event: the page posts the event XML to the content server's /metric and then
     loads /metric#OK (or #KO when the post fails), the end the sender thread waits for. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html" encoding="UTF-8" indent="no"/>
	<xsl:template match="/">
		<html><body>
			<textarea id="event" style="display:none"><xsl:copy-of select="metricevent"/></textarea>
			<script>
				var r = new XMLHttpRequest();
				r.open('POST', '@BASE@/metric');
				r.setRequestHeader('Content-Type', 'text/xml; charset=utf-8');
				r.onreadystatechange = function () {
					if (r.readyState == 4) location.href = '@BASE@/metric' + (r.status == 200 ? '#OK' : '#KO');
				};
				r.send(document.getElementById('event').value);
			</script>
		</body></html>
	</xsl:template>
</xsl:stylesheet>
