/*
 * Root LicenseActivations element, holding its Activation children as a list in the order they
 * appear in the document.
 */
package de.obvitix.common.xml.activations.jaxb;

import jakarta.xml.bind.annotation.XmlAccessType;
import jakarta.xml.bind.annotation.XmlAccessorType;
import jakarta.xml.bind.annotation.XmlElement;
import jakarta.xml.bind.annotation.XmlRootElement;
import jakarta.xml.bind.annotation.XmlType;

import java.util.ArrayList;
import java.util.List;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {"activation"})
@XmlRootElement(name = "LicenseActivations")
public class LicenseActivations
{
	@XmlElement(name = "Activation")
	protected List<Activation> activation;
	
	
	// Creates the list on first use so callers never get null, even with no Activation elements.
	// The returned list is the live field, so adding to it changes this object.
	public List<Activation> getActivation()
	{
		if (this.activation == null)
		{
			this.activation = new ArrayList<Activation>();
		}
		return this.activation;
	}
}
