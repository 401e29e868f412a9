package me.zenromex.auth.client;

/**
 * The XmlEntityBuilder of the client's default constructor. javax.xml.bind (JAXB) is not part of
 * Android, so this builder hands the work on to XStream, which reads and writes the same element
 * names.
 */
public class XmlEntityBuilderJAXB extends XmlEntityBuilderXStream
{
}
