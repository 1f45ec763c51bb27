/*
 * Moves mobile-mode apps between cloudstore zip packages and the platform. Import unzips the
 * downloaded package under CLOUDSTORE_IMPORT_PATH and walks the first top-level entry for inner
 * zip files. Each valid inner zip becomes a business folder, which is zipped again and handed to
 * MobileAppDataManager; static pages are then generated and the app is registered with
 * EcodeModuleDao. Export goes the other way: it gets the package id from EcodeModuleDao, writes
 * the app's zip into that package's datas folder, unpacks it there, and can rewrite the app name
 * in the unpacked XML. Both public methods report through a map with status 1 on success, or
 * status 0 and msg on an exception.
 */
package com.module.mobilemode.util;

import com.cloudstore.dev.dao.EcodeModuleDao;
import com.weaver.formmodel.mobile.appio.exports.services.MobileAppDataService;
import com.weaver.formmodel.mobile.appio.imports.services.MobileAppDataManager;
import com.weaver.formmodel.mobile.manager.MobileAppBaseManager;
import com.weaver.formmodel.mobile.model.MobileAppBaseInfo;
import com.weaver.formmodel.mobile.ui.manager.StaticPageManager;
import com.weaver.formmodel.mobile.utils.MobileCommonUtil;
import com.weaver.formmodel.sysinterface.base.FileHandler;
import com.weaver.formmodel.util.FileHelper;
import com.weaver.formmodel.util.StringHelper;
import com.weaver.system.ZipUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import weaver.hrm.User;

/**
 * 移动建模应用导入、导出工具类
 */
public class ImpExpMobilemodeAppUtil {
	
	/**
	 * 根据传入的名字，修改应用的xml文件中的appname字段，方便在列表中重命名。
	 * 
	 * @param appName
	 *            新的应用名称
	 * @param path
	 *            xml所在的路径
	 * @throws Exception
	 */
	private static void renameApp(String appName, String path)throws Exception {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// 禁止解析外部实体
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		DocumentBuilder docBuilder = dbf.newDocumentBuilder();
		File dataFolder = new File(path);
		// Nothing is written when path is not an existing directory. The file name is fixed, so a
		// directory without mobileappbaseinfo.xml makes parse throw to the caller.
		if(dataFolder.exists() && dataFolder.isDirectory()) {
			File xmlFile = new File(dataFolder, "mobileappbaseinfo.xml");
			Document document = docBuilder.parse(xmlFile);
			NodeList nodeList = document.getElementsByTagName("root");
			// Without a root element the file is left untouched. The lookups below take the first
			// element node and its first mobileappbaseinfo node, so both are expected under root.
			if(nodeList.getLength() > 0){
				Element rootEle = (Element) nodeList.item(0);
				// element节点
				Element elementEle = (Element) rootEle.getElementsByTagName("element").item(0);
				
				// mobileappbaseinfo表的内容节点
				Element appInfoEle = (Element) elementEle.getElementsByTagName("mobileappbaseinfo").item(0);
				NodeList fields = appInfoEle.getElementsByTagName("field");
				for(int i=0;i<fields.getLength();i++){
					Element field = (Element) fields.item(i);
					// Only the first field whose fieldname is appname gets its value replaced; the
					// break leaves any later duplicate as it was.
					if("appname".equals(field.getAttribute("fieldname"))){
						field.setAttribute("value", appName);
						break;
					}
				}
				
				// 创建源对象和目标对象
				Source source = new DOMSource(document);
				// The same file that was parsed is overwritten in place, UTF-8 encoded and
				// indented by two spaces, so the unpacked export carries the new name.
				Writer writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(xmlFile),"UTF-8"));
				Result result = new StreamResult(writer);
				
				// 转换文件并输出到文件
				Transformer xformer = TransformerFactory.newInstance().newTransformer();
				xformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
				xformer.setOutputProperty(OutputKeys.INDENT, "yes");
				xformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
				xformer.transform(source, result);
				//操作完成之后关闭流,否则这个文件会出现占用,导致后续的操作有问题
				writer.flush();
				writer.close();
			}
		}
	}
	
	/**
	 * 处理单个应用的导入<br />
	 * 入参是一个已经解压好了的文件夹<br />
	 * 该文件夹最终将会被删除
	 */
	private static Map<String, Object> importSingleApp(File bizFolder, User user, int subCompanyId) {
		Map<String, Object> result = new HashMap<String, Object>();
		String zipPath = "";
		try {
			// 获取到了可以供weaver模块进行导入的zip文件
			zipPath = MobilemodeCloudstoreUtil.CLOUDSTORE_IMPORT_PATH + File.separatorChar + MobileCommonUtil.getUUID() + ".zip";
			FileHelper.zipDir(bizFolder.getAbsolutePath(), zipPath);
			// 开始导入
			MobileAppDataManager mobileAppDataManager = new MobileAppDataManager();
			mobileAppDataManager.importMobileApp(zipPath, subCompanyId, user);
			int appid = mobileAppDataManager.getAppid();
			// An app id of -1 after the import counts as failure even though no exception was
			// raised, hence the fixed message.
			if(appid == -1) {
				result.put("status", 0);
				result.put("msg", "Unknown Error");
			} else {
				// 生成静态页面
				StaticPageManager staticPageManager = new StaticPageManager();
				staticPageManager.generatePageWithApp(appid);
				result.put("status", 1);
				result.put("id", appid);
				// 创建ecode模块的数据
				MobileAppBaseManager mobileAppBaseManager = MobileAppBaseManager.getInstance();
				// The stored app is read back so that the ecode module entry, of type
				// mobileModeApp, gets the name the import actually saved.
				MobileAppBaseInfo mobileAppBaseInfo = mobileAppBaseManager.get(appid);
				
				EcodeModuleDao moduleDao = new EcodeModuleDao();
				moduleDao.importToFolder(appid, mobileAppBaseInfo.getAppname(), "mobileModeApp", user);
			}
		} catch (Exception e) {
			e.printStackTrace();
			result.put("status", 0);
			result.put("msg", e.getMessage());
		} finally {
			// 清理临时zip文件
			File tempZip = new File(zipPath);
			if(tempZip.exists() && tempZip.isFile()) {
				tempZip.delete();
			}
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
	 * 处理云商店压缩包的导入<br />
	 * 入参是一个已经从云商店下载了的zip文件
	 */
	public static Map<String, Object> importApp(String filepath, final User user, final int subCompanyId) {
		// The outer status only says the package was unpacked and walked. Each inner app's own
		// result map goes into datas, so status 1 can come with failed entries or an empty list.
		Map<String, Object> result = new HashMap<String, Object>();
		final ArrayList<Map<String, Object>> datas = new ArrayList<Map<String, Object>>();
		File tempDir = null;
		try {
			// 获取一个文件夹, 用于zip解压
			String tmpName = String.valueOf(System.currentTimeMillis() + 1L);
			tempDir = new File(MobilemodeCloudstoreUtil.CLOUDSTORE_IMPORT_PATH, tmpName);
			if(!tempDir.exists()) {
				tempDir.mkdirs();
			}
			// 解压zip包
			FileHelper.unZip(filepath, tempDir.getAbsolutePath());
			
			File[] tempDirs = tempDir.listFiles();
			// Only the first entry listed in the unpacked folder is searched for zip files. A
			// package that unpacks to nothing goes straight to status 1 with an empty datas list.
			if(tempDirs.length > 0) {
				FileHelper.eachFile(tempDirs[0], "", "zip", new FileHandler() {
					
					@Override
					public void handle(File file) {
						// Inner files that fail ZipUtils.checkZip are skipped silently and add
						// nothing to datas.
						if(ZipUtils.checkZip(file.getAbsolutePath())) {
							// 从模块包里解压出来的一个内部的zip包, 如果格式没有被破坏,那么这里可以取出需要的资源
							File bizFolder = MobilemodeCloudstoreUtil.getBizFilesFromCloudstoreZip(file, MobilemodeCloudstoreUtil.CLOUDSTORE_IMPORT_PATH);
							Map<String, Object> data = importSingleApp(bizFolder, user, subCompanyId);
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
			// The whole unpacked folder is removed whatever the outcome; the downloaded zip at
			// filepath is not touched here.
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
	 * 获取移动建模应用的压缩包下载路径.
	 */
	public static Map<String, Object> getAppExportPath(int id, String appName) {
		Map<String, Object> result = new HashMap<String, Object>();
		File exportFolder = null;
		String tempZipPath = "";
		try {
			EcodeModuleDao moduleDao = new EcodeModuleDao();
			// The package id is this app's ecode module id under type mobileModeApp. It names the
			// export folder and is returned as uuid.
			String appId = moduleDao.getAppId(id, "mobileModeApp");
			exportFolder = MobilemodeCloudstoreUtil.createCloudstoreZipFolder(appId);
			File datasFolder = new File(exportFolder, "datas");
			MobileAppDataService mobileAppDataService = new MobileAppDataService();
			// The platform zip is written into datas and unpacked beside itself. The finally block
			// then deletes it, so only the unpacked files stay in the package.
			tempZipPath = datasFolder.getAbsolutePath() + File.separatorChar + appId + ".zip"; //生成zip的路径,需要删除
			mobileAppDataService.exportApp(id, new FileOutputStream(tempZipPath));
			FileHelper.unZip(tempZipPath, datasFolder.getAbsolutePath());
			// 在导出前,对xml信息做一次处理,根据传入的名字,修改应用信息
			if(StringHelper.isNotEmpty(appName)) renameApp(appName, datasFolder.getAbsolutePath());
			
			result.put("status", 1);
			// On success the export folder is kept for download, and the caller gets the shared
			// export path plus the package id rather than a file path.
			result.put("path", MobilemodeCloudstoreUtil.CLOUDSTORE_EXPORT_PATH);
			result.put("uuid", appId);
		} catch (Exception e) {
			e.printStackTrace();
			result.put("status", 0);
			result.put("msg", e.getMessage());
			// On failure the partly built package folder is removed, so no partial export remains.
			if(exportFolder != null) {
				try {
					FileHelper.recursiveRemoveDir(exportFolder);
				} catch (Exception e2) {
				}
			}
		} finally {
			File tempZip = new File(tempZipPath);
			if(tempZip.exists()) tempZip.delete();
		}
		return result;
	}
}
