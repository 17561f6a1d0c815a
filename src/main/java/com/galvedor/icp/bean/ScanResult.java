/*
 * Holds scan details; one constructor sets unit, name and provider, the other only id and name,
 * leaving the remaining fields null or zero.
 */
package com.galvedor.icp.bean;

public class ScanResult {
	public String InternetProvider;
	public String name;
	public String unit;
	public int id;

	public ScanResult(String unit,String name,String InternetProvider){
		this.unit=unit;
		this.name=name;
		this.InternetProvider=InternetProvider;
	}


	public ScanResult(int id,String name) {
		this.name=name;
		this.id=id;
	}
}
