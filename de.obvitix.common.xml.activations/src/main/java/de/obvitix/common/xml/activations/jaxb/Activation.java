/*
 * Maps one Activation element of the license activations XML onto fields. The annotations fix the
 * element names and the order they are written in, and each getter and setter only reads or writes
 * its field.
 */
package de.obvitix.common.xml.activations.jaxb;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlAttribute;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlSchemaType;
import jakarta.xml.bind.annotation.XmlType;

import javax.xml.datatype.XMLGregorianCalendar;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Activation", propOrder = {"id", "hostName", "operatingSystem", "activationDateTime", "deactivationDateTime", "ipAddress", "hardwareID"})
public class Activation
{
	// ID is a primitive long, so if the element is absent the value stays 0 rather than null.
	@XmlElement(name = "ID")
	protected long id;
	
	@XmlElement(name = "HostName", required = true)
	protected String hostName;
	
	@XmlElement(name = "OperatingSystem", required = true)
	protected String operatingSystem;
	
	// Held as an xs:dateTime calendar. Here required marks the element as mandatory in the schema
	// mapping.
	@XmlElement(name = "ActivationDateTime", required = true)
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar activationDateTime;
	
	// Not required, so it stays null for an activation that has no deactivation time.
	@XmlElement(name = "DeactivationDateTime")
	@XmlSchemaType(name = "dateTime")
	protected XMLGregorianCalendar deactivationDateTime;
	
	@XmlElement(name = "IPAddress", required = true)
	protected String ipAddress;
	
	@XmlElement(name = "HardwareID", required = true)
	protected String hardwareID;
	
	// Read from an XML attribute on Activation, not from a child element. It stays null when the
	// attribute is missing.
	@XmlAttribute(name = "deactivated")
	protected Boolean deactivated;
	
	
	public long getID()
	{
		return id;
	}
	
	
	public void setID(long value)
	{
		this.id = value;
	}
	
	
	public String getHostName()
	{
		return hostName;
	}
	
	
	public void setHostName(String value)
	{
		this.hostName = value;
	}
	
	
	public String getOperatingSystem()
	{
		return operatingSystem;
	}
	
	
	public void setOperatingSystem(String value)
	{
		this.operatingSystem = value;
	}
	
	
	public XMLGregorianCalendar getActivationDateTime()
	{
		return activationDateTime;
	}
	
	
	public void setActivationDateTime(XMLGregorianCalendar value)
	{
		this.activationDateTime = value;
	}
	
	
	public XMLGregorianCalendar getDeactivationDateTime()
	{
		return deactivationDateTime;
	}
	
	
	public void setDeactivationDateTime(XMLGregorianCalendar value)
	{
		this.deactivationDateTime = value;
	}
	
	
	public String getIPAddress()
	{
		return ipAddress;
	}
	
	
	public void setIPAddress(String value)
	{
		this.ipAddress = value;
	}
	
	
	public String getHardwareID()
	{
		return hardwareID;
	}
	
	
	public void setHardwareID(String value)
	{
		this.hardwareID = value;
	}
	
	
	// Returns the Boolean wrapper unchanged, so a caller that unboxes it must handle null when the
	// attribute was absent.
	public Boolean isDeactivated()
	{
		return deactivated;
	}
	
	
	public void setDeactivated(Boolean value)
	{
		this.deactivated = value;
	}
}
