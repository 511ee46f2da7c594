<?xml version="1.0" encoding="UTF-8"?>
<!-- WSDLFilter: the WSDL as it is, with the location of each SOAP address set to the parameter
     NewEndPoint (<web app>/msg/<sfName>/soap for the service flow the request names). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
    xmlns:soap="http://schemas.xmlsoap.org/wsdl/soap/">
  <xsl:param name="NewEndPoint"/>

  <xsl:template match="@*|node()">
    <xsl:copy><xsl:apply-templates select="@*|node()"/></xsl:copy>
  </xsl:template>

  <xsl:template match="soap:address/@location">
    <xsl:attribute name="location"><xsl:value-of select="$NewEndPoint"/></xsl:attribute>
  </xsl:template>
</xsl:stylesheet>
