/*
 * Registry that JAXB uses to create empty LicenseActivations and Activation instances for this
 * package.
 */
package de.obvitix.common.xml.activations.jaxb;

import jakarta.xml.bind.annotation.XmlRegistry;

@XmlRegistry
public class ObjectFactory
{
	public LicenseActivations createLicenseActivations()
	{
		return new LicenseActivations();
	}
	
	
	public Activation createActivation()
	{
		return new Activation();
	}
}
