/*
 * Imports and exports custom script functions as cloudstore packages. Both import entry points
 * share one routine that unpacks the package and walks the first top-level entry for inner zip
 * files. Each valid inner zip is extracted under the function folder, and the first .js file found
 * there is imported through FunctionHandler; cover decides whether an existing function may be
 * replaced. Export converts a function to script with FunctionHandler and writes it as function.js
 * into the datas folder of a package created for its ecode module id. Results are maps with a
 * status code, plus msg on exceptions.
 */
package com.module.mobilemode.util;

import com.cloudstore.dev.dao.EcodeModuleDao;
import com.module.mobilemode.handler.FunctionHandler;
import com.weaver.formmodel.mobile.scriptlib.Function;
import com.weaver.formmodel.mobile.utils.MobileCommonUtil;
import com.weaver.formmodel.sysinterface.base.FileHandler;
import com.weaver.formmodel.util.FileHelper;
import com.weaver.system.ZipUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 移动应用自定义函数 导入/导出工具类
 */
public class ImpExpMobilemodeFunctionUtil {

	/**
	 * Base folder for the business files extracted from each inner zip. It is kept apart from the
	 * shared import path, which holds only the unpacked outer package.
	 */
	private static final String FOLDER_PATH = MobileCommonUtil.getFilePath("/mobilemode/function");
	
	/**
	 * 统一的导入方法. 分支给 导入和覆盖 调用
	 * 
	 * @param cover
	 *            是否覆盖
	 */
	private static Map<String, Object> importFunction(String filepath, boolean cover) {
		Map<String, Object> result = new HashMap<String, Object>();
		final ArrayList<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
		File tempDir = null;
		try {
			// 获取一个文件夹, 用于zip解压
			String tmpName = String.valueOf(System.currentTimeMillis() + 1L);
			tempDir = new File(MobilemodeCloudstoreUtil.CLOUDSTORE_IMPORT_PATH, tmpName);
			if (!tempDir.exists()) {
				tempDir.mkdirs();
			}
			// 解压zip包
			FileHelper.unZip(filepath, tempDir.getAbsolutePath());
			
			File[] tempDirs = tempDir.listFiles();
			// As with apps, status 1 here only means the package was walked. Each function's own
			// result, including failures, becomes an entry in datas, and an empty package yields
			// an empty list.
			if(tempDirs.length > 0) {
				FileHelper.eachFile(tempDirs[0], "", "zip", new FileHandler() {
					
					@Override
					public void handle(File file) {
						if(ZipUtils.checkZip(file.getAbsolutePath())) {
							// 从模块包里解压出来的一个内部的zip包, 如果格式没有被破坏,那么这里可以取出需要的资源
							File bizFolder = MobilemodeCloudstoreUtil.getBizFilesFromCloudstoreZip(file, FOLDER_PATH);
							Map<String, Object> data = importSingleFunction(bizFolder, cover);
							datas.add(data);
						}
					}
				}, false);
			}
			result.put("status", 1);
			result.put("datas", datas);
		} catch (Exception e) {
			e.printStackTrace();
			result.put("status", 0);
			result.put("msg", e.getMessage());
		} finally {
			if(tempDir != null) {
				try {
					FileHelper.recursiveRemoveDir(tempDir);
				} catch (Exception e2) {
				}
			}
		}
		return result;
	}
	
	/**
	 * 处理单个自定义函数的导入<br />
	 * 入参是一个已经解压好了的文件夹, 里面包含这些内容:<br />
	 * 1.js文件<br />
	 * 该文件夹最终将会被删除
	 */
	private static Map<String, Object> importSingleFunction(File bizFolder, boolean cover) {
		Map<String, Object> result = new HashMap<String, Object>();
		final List<File> jsFileList = new ArrayList<File>();
		try {
			FileHelper.eachFile(bizFolder, "", ".js", new FileHandler() {
				
				@Override
				public void handle(File file) {
					jsFileList.add(file);
				}
			}, true);
			// The PC language id is used both for the error label and when saving the function.
			int languageid = MobileCommonUtil.getLanguageForPC();
			if(jsFileList.isEmpty()) {
				throw new RuntimeException(MobileCommonUtil.getHtmlLabelName(390519, languageid, "未在压缩包中找到js文件"));
			}
			// Only the first .js file collected is imported; any others in the folder are ignored.
			File jsFile = jsFileList.get(0);
			String funCode = FileHelper.loadFile(jsFile.getAbsolutePath(), "UTF-8");
			FunctionHandler functionHandler = FunctionHandler.getInstance();
			Function fun = functionHandler.convertJS2Fun(funCode);
			String res = functionHandler.addCustomFunction(fun, languageid, cover);
			// A success answer maps to status 1 and a repeat to status 2. Any other answer leaves
			// status unset, while id and name are still filled in.
			if("success".equals(res)) {
				result.put("status", 1);
			} else if("repeat".equals(res)) {
				result.put("status", 2);
			}
			result.put("id", fun.getId());
			result.put("name", fun.getSign());
			EcodeModuleDao moduleDao = new EcodeModuleDao();
			// The ecode module entry is created for every outcome that does not throw, a repeat
			// included, and no user is passed.
			moduleDao.importToFolder(fun.getId(), fun.getSign(), "mobileModeFunction", null);
		} catch (Exception e) {
			e.printStackTrace();
			result.put("status", 0);
			result.put("msg", e.getMessage());
		} finally {
			if(bizFolder != null) {
				try {
					FileHelper.recursiveRemoveDir(bizFolder);
				} catch (Exception e2) {
				}
			}
		}
		return result;
	}
	
	/**
	 * 导入 自定义函数
	 */
	public static Map<String, Object> importFunction(String filepath) {
		return importFunction(filepath, false);
	}
	
	/**
	 * 覆盖导入 自定义函数
	 */
	public static Map<String, Object> overwriteFunction(String filepath) {
		return importFunction(filepath, true);
	}
	
	/**
	 * 导出自定义函数
	 * @param id 自定义函数的id
	 * @param langid 语言id
	 */
	public static Map<String, Object> getFunctionExportPath(String id, int langid) {
		Map<String, Object> result = new HashMap<String, Object>();
		File exportFolder = null;
		try {
			// Only the empty string is rejected here, with the message taken from label 390521.
			if("".equals(id)) {
				throw new RuntimeException(MobileCommonUtil.getHtmlLabelName(390521, MobileCommonUtil.getLanguageForPC(), "id不能为空"));
			}
			EcodeModuleDao moduleDao = new EcodeModuleDao();
			String appId = moduleDao.getAppId(id, "mobileModeFunction");
			exportFolder = MobilemodeCloudstoreUtil.createCloudstoreZipFolder(appId);
			File datasFolder = new File(exportFolder, "datas");
			FunctionHandler functionHandler = FunctionHandler.getInstance();
			Function func = functionHandler.getFunById(id, langid);
			String funcJSContent = functionHandler.convertFun2JS(func);
			// Unlike app export there is no temporary zip: the converted script is the package's
			// only data file. The folder is kept on success and removed only on failure.
			FileHelper.writeFile(datasFolder, "function.js", funcJSContent);
			result.put("status", 1);
			result.put("path", MobilemodeCloudstoreUtil.CLOUDSTORE_EXPORT_PATH);
			result.put("uuid", appId);
		} catch (Exception e) {
			e.printStackTrace();
			result.put("status", 0);
			result.put("msg", e.getMessage());
			if(exportFolder != null) {
				try {
					FileHelper.recursiveRemoveDir(exportFolder);
				} catch (Exception e2) {
				}
			}
		}
		return result;
	}
}
