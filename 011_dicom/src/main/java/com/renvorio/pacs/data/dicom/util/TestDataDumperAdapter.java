/*
 * Forwards each dump call, in list order, to every dumper the factory singleton found, so callers
 * need only this one object; the shared instance is built when the class loads.
 */
package com.renvorio.pacs.data.dicom.util;

import java.util.List;

public class TestDataDumperAdapter implements IFilePathDumper {

	private static TestDataDumperAdapter instance = new TestDataDumperAdapter();
	
	private List<IFilePathDumper> testDataDumperList;
	
	public static TestDataDumperAdapter getInstance() {
		return instance;
	}
	
	public TestDataDumperAdapter(){
		// Keeps the factory's own list reference, so lookup happens once; an empty list makes both
		// dump methods do nothing.
		testDataDumperList = TestDataDumperFactory.getInstance().getTestDataDumpers();
	}
	
	@Override
	public void dump(List<String> listOfPaths) {
		for(int i = 0; i < testDataDumperList.size(); i++){
			testDataDumperList.get(i).dump(listOfPaths);
		}

	}

	@Override
	public void dump(String pathToFile) {
		for(int i = 0; i < testDataDumperList.size(); i++){
			testDataDumperList.get(i).dump(pathToFile);
		}
	}

}
