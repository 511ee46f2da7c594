<?xml version="1.0" encoding="UTF-8"?>
<!-- Converter (ConverterFactory) of the program's own messages into dXML: the same message under
     the root element dXML. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
  <xsl:template match="/*">
    <dXML><xsl:apply-templates select="node()"/></dXML>
  </xsl:template>
  <xsl:template match="@*|node()">
    <xsl:copy><xsl:apply-templates select="@*|node()"/></xsl:copy>
  </xsl:template>
</xsl:stylesheet>
