<?xml version="1.0" encoding="UTF-8"?>
<!-- Converter (ConverterFactory) of dXML messages into the program's own category: the same
     message (MessageHeader, RemoteUser, business objects) under the root element Selnolia. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="/*">
    <Selnolia><xsl:apply-templates select="node()"/></Selnolia>
  </xsl:template>
  <xsl:template match="@*|node()">
    <xsl:copy><xsl:apply-templates select="@*|node()"/></xsl:copy>
  </xsl:template>
</xsl:stylesheet>
