/*
 * Contract for starting configuration setup from an argument array.
 */
package com.quadefen.configcenter.util;

public interface IConfiguration {
	public void getConfigurationManager(String[] arg);
}
