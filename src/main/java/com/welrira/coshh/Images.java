/*
 * Loads the application's artwork from resource files bundled beside this class and exposes it
 * through public static fields, first as AWT Image objects and then, for most of them, also as
 * Swing ImageIcon objects. loadImages is the only code that fills the fields. It resolves each
 * file name to a URL, hands the URL to the default Toolkit, derives two scaled copies, and then
 * wraps the images in icons. Every field stays null until loadImages has run, so it must be called
 * before any component reads an image or icon. The fields are not final, and calling loadImages
 * again replaces every object in them.
 */
package com.welrira.coshh;

import java.awt.Image;
import java.awt.Toolkit;

import javax.swing.ImageIcon;

/**
 * All members are static and the class is never instantiated here; other code reads fields such as
 * Images.findIcon directly once loadImages has filled them.
 */
public class Images
{
	/**
	 * Holds the AWT images, one per resource file, except smallFindImage and smallAboutImage,
	 * which are scaled copies of findImage and iconImage. The three splash images, iconImage and
	 * its two suffixed variants get no ImageIcon counterpart, so code that needs them must take
	 * the Image form.
	 */
	public static java.awt.Image splashImage,
								 splashImageNalco,
								 splashImageEcolab,
								 titleImage,
								 titleImageNalco,
								 titleImageEcolab,
								 companyLogoImage,
								 applicationLogoImage,
								 iconImage,
								 iconImageNalco,
								 iconImageEcolab,
								 helpAboutImage,
							 	 smallAboutImage,
							 	 setupTitleImage,
								 closeImage,
								 clearImage,
								 clearFilterImage,
								 findImage,
								 smallFindImage,
								 saveImage,
								 printImage,
								 previewImage,
								 addImage,
								 deleteImage,
								 helpContentsImage,
								 screenHelpImage,
								 excelImage,
								 backImage,
								 forwardImage,
								 okayImage,
								 cancelImage,
								 tabImage,
								 moreImage,
								 selectImage,
								 modifyImage,
								 wordLogoImage,
								 emailImage,
								 faxImage,
								 openImage,
								 notesImage,
								 webImage,
								 openHelpTopicsImage,
								 closedHelpTopicsImage,
								 helpTopicImage,
								 licenseImage,
								 blankImage,
								 searchImage,
								 upImage,
								 downImage,
								 firstImage,
								 lastImage,
								 previousImage,
								 nextImage,
								 goImage,
								 chartImage,
								 viewFullScreenImage,
								 databaseImage,
								 boldImage,
								 italicImage,
								 underlineImage,
								 subscriptImage,
								 superscriptImage,
								 onLightGreenImage,
								 onLightRedImage,
								 offLightImage,
								 cutImage,
								 copyImage,
								 pasteImage,
								 fileMenuImage,
								 editMenuImage,
								 viewMenuImage,
								 setupMenuImage,
								 coshhMenuImage,
								 reportsMenuImage,
								 helpMenuImage,
								 volatilityChartImage,
								 riskMatrixImage,
								 riskAcceptanceCriteriaImage;

	/**
	 * Holds the Swing wrappers built from the images above. Each icon holds a reference to the
	 * Image it was made from, so contentsIcon and helpContentsIcon end up wrapping the same
	 * helpContentsImage object. Names mirror the image fields with Icon in place of Image, except
	 * contentsIcon.
	 */
	public static javax.swing.ImageIcon  titleIcon,
										 titleIconNalco,
										 titleIconEcolab,
										 companyLogoIcon,
										 applicationLogoIcon,
										 helpAboutIcon,
									 	 smallAboutIcon,
									 	 setupTitleIcon,
										 contentsIcon,
										 closeIcon,
										 backIcon,
										 forwardIcon,
										 okayIcon,
										 cancelIcon,
										 tabIcon,
										 moreIcon,
										 clearIcon,
										 clearFilterIcon,
										 findIcon,
										 smallFindIcon,
										 saveIcon,
										 addIcon,
										 deleteIcon,
										 helpContentsIcon,
										 screenHelpIcon,
										 printIcon,
										 previewIcon,
										 selectIcon,
										 modifyIcon,
										 wordLogoIcon,
										 excelIcon,
										 emailIcon,
										 faxIcon,
										 openIcon,
										 notesIcon,
										 webIcon,
										 openHelpTopicsIcon,
										 closedHelpTopicsIcon,
										 helpTopicIcon,
										 licenseIcon,
			  						 	 blankIcon,
			  						 	 searchIcon,
			  						 	 upIcon,
			  						 	 downIcon,
			  						 	 firstIcon,
			  						 	 lastIcon,
			  						 	 previousIcon,
			  						 	 nextIcon,
			  						 	 goIcon,
			  						 	 chartIcon,
			  						 	 viewFullScreenIcon,
			  						 	 databaseIcon,
			  						 	 boldIcon,
			  						 	 italicIcon,
			  						 	 underlineIcon,
			  						 	 subscriptIcon,
			  						 	 superscriptIcon,
			  						 	 onLightGreenIcon,
			  						 	 onLightRedIcon,
			  						 	 offLightIcon,
			  						 	 cutIcon,
			  						 	 copyIcon,
			  						 	 pasteIcon,
			  						 	 fileMenuIcon,
			  						 	 editMenuIcon,
			  						 	 viewMenuIcon,
			  						 	 setupMenuIcon,
			  						 	 coshhMenuIcon,
			  						 	 reportsMenuIcon,
			  						 	 helpMenuIcon,
			  						 	 volatilityChartIcon,
			  						 	 riskMatrixIcon,
			  						 	 riskAcceptanceCriteriaIcon;

	/**
	 * Works in three phases whose order matters. First each resource is located and turned into an
	 * Image, then two scaled copies are derived from images that must already be assigned, and
	 * last the icons are built from the finished images. Toolkit.getImage returns at once and
	 * loads pixels lazily, while the ImageIcon constructor waits for its image to finish loading,
	 * so most of the real reading and decoding happens in the last phase.
	 */
	public static void loadImages()
	{
		// load images from jar file
    	java.net.URL splashURL = Images.class.getResource("Images/splash.jpg");
		// getResource resolves "Images/..." relative to this class's package, so the files must
		// sit in an Images folder beside Images.class, under com/welrira/coshh. It returns null
		// when a file is absent. Toolkit.getImage may reuse a cached image for the same URL and
		// does not decode it here.
		splashImage = Toolkit.getDefaultToolkit().getImage(splashURL);
    	// The same local URL is reused for the suffixed variants, so only the order of assignment
    	// ties each URL to its image. A line moved out of its pair would load the wrong file into
    	// the field.
    	splashURL = Images.class.getResource("Images/splashNalco.jpg");
		splashImageNalco = Toolkit.getDefaultToolkit().getImage(splashURL);
    	splashURL = Images.class.getResource("Images/splashEcolab.jpg");
		splashImageEcolab = Toolkit.getDefaultToolkit().getImage(splashURL);
    	// Title artwork also comes as a default file plus two suffixed variants, all JPEGs. Unlike
    	// the splash images, each of these later also becomes an ImageIcon.
    	java.net.URL titleURL = Images.class.getResource("Images/title.jpg");
		titleImage = Toolkit.getDefaultToolkit().getImage(titleURL);
    	titleURL = Images.class.getResource("Images/titleNalco.jpg");
		titleImageNalco = Toolkit.getDefaultToolkit().getImage(titleURL);
    	titleURL = Images.class.getResource("Images/titleEcolab.jpg");
		titleImageEcolab = Toolkit.getDefaultToolkit().getImage(titleURL);
    	// The method mixes GIF, JPEG and PNG files. The default Toolkit decodes all three, and it
    	// goes by the file contents rather than by the extension in the name passed here.
    	java.net.URL companyLogoURL = Images.class.getResource("Images/companyLogo.gif");
		companyLogoImage = Toolkit.getDefaultToolkit().getImage(companyLogoURL);
    	java.net.URL applicationLogoURL = Images.class.getResource("Images/applicationLogo.gif");
		applicationLogoImage = Toolkit.getDefaultToolkit().getImage(applicationLogoURL);
    	// applicationIcon.gif is also the source of smallAboutImage further down, so replacing
    	// this file changes the small about icon as well.
    	java.net.URL iconURL = Images.class.getResource("Images/applicationIcon.gif");
		iconImage = Toolkit.getDefaultToolkit().getImage(iconURL);
    	// The suffixed icon variants are stored only as Image fields; nothing below scales them or
    	// wraps them in icons.
    	iconURL = Images.class.getResource("Images/applicationIconNalco.gif");
		iconImageNalco = Toolkit.getDefaultToolkit().getImage(iconURL);
    	iconURL = Images.class.getResource("Images/applicationIconEcolab.gif");
		iconImageEcolab = Toolkit.getDefaultToolkit().getImage(iconURL);
    	// helpAboutImage feeds only helpAboutIcon. The small about image is derived from
    	// iconImage, not from this file.
    	java.net.URL helpAboutURL = Images.class.getResource("Images/helpAbout.jpg");
		helpAboutImage = Toolkit.getDefaultToolkit().getImage(helpAboutURL);
    	java.net.URL setupTitleURL = Images.class.getResource("Images/setupTitle.gif");
		setupTitleImage = Toolkit.getDefaultToolkit().getImage(setupTitleURL);
    	java.net.URL closeURL = Images.class.getResource("Images/close.gif");
		closeImage = Toolkit.getDefaultToolkit().getImage(closeURL);
    	java.net.URL clearURL = Images.class.getResource("Images/clear.gif");
		clearImage = Toolkit.getDefaultToolkit().getImage(clearURL);
    	java.net.URL clearFilterURL = Images.class.getResource("Images/clearFilter.gif");
		clearFilterImage = Toolkit.getDefaultToolkit().getImage(clearFilterURL);
    	java.net.URL findURL = Images.class.getResource("Images/find.gif");
		findImage = Toolkit.getDefaultToolkit().getImage(findURL);
    	java.net.URL saveURL = Images.class.getResource("Images/save.gif");
		saveImage = Toolkit.getDefaultToolkit().getImage(saveURL);
    	java.net.URL printURL = Images.class.getResource("Images/print.gif");
		printImage = Toolkit.getDefaultToolkit().getImage(printURL);
    	java.net.URL previewURL = Images.class.getResource("Images/preview.gif");
		previewImage = Toolkit.getDefaultToolkit().getImage(previewURL);
    	java.net.URL addURL = Images.class.getResource("Images/add.gif");
		addImage = Toolkit.getDefaultToolkit().getImage(addURL);
    	java.net.URL deleteURL = Images.class.getResource("Images/delete.gif");
		deleteImage = Toolkit.getDefaultToolkit().getImage(deleteURL);
    	// The field is named helpContents but the file is contents.gif. What must match the file
    	// in the jar is the string passed to getResource, not the field name.
    	java.net.URL helpContentsURL = Images.class.getResource("Images/contents.gif");
		helpContentsImage = Toolkit.getDefaultToolkit().getImage(helpContentsURL);
    	java.net.URL screenHelpURL = Images.class.getResource("Images/screenHelp.gif");
		screenHelpImage = Toolkit.getDefaultToolkit().getImage(screenHelpURL);
    	java.net.URL excelURL = Images.class.getResource("Images/excel.gif");
		excelImage = Toolkit.getDefaultToolkit().getImage(excelURL);
    	java.net.URL backURL = Images.class.getResource("Images/back.gif");
		backImage = Toolkit.getDefaultToolkit().getImage(backURL);
    	java.net.URL forwardURL = Images.class.getResource("Images/forward.gif");
		forwardImage = Toolkit.getDefaultToolkit().getImage(forwardURL);
    	// Likewise okayImage reads ok.gif, tabImage two lines further on reads menu.gif, and
    	// wordLogoImage below reads word.gif. Renaming a file requires changing these strings, not
    	// the fields.
    	java.net.URL okayURL = Images.class.getResource("Images/ok.gif");
		okayImage = Toolkit.getDefaultToolkit().getImage(okayURL);
    	java.net.URL cancelURL = Images.class.getResource("Images/cancel.gif");
		cancelImage = Toolkit.getDefaultToolkit().getImage(cancelURL);
    	java.net.URL tabURL = Images.class.getResource("Images/menu.gif");
		tabImage = Toolkit.getDefaultToolkit().getImage(tabURL);
    	java.net.URL moreURL = Images.class.getResource("Images/more.gif");
		moreImage = Toolkit.getDefaultToolkit().getImage(moreURL);
    	java.net.URL selectURL = Images.class.getResource("Images/select.gif");
		selectImage = Toolkit.getDefaultToolkit().getImage(selectURL);
    	java.net.URL modifyURL = Images.class.getResource("Images/modify.gif");
		modifyImage = Toolkit.getDefaultToolkit().getImage(modifyURL);
    	java.net.URL wordLogoURL = Images.class.getResource("Images/word.gif");
		wordLogoImage = Toolkit.getDefaultToolkit().getImage(wordLogoURL);
    	java.net.URL emailURL = Images.class.getResource("Images/email.gif");
		emailImage = Toolkit.getDefaultToolkit().getImage(emailURL);
    	java.net.URL faxURL = Images.class.getResource("Images/fax.gif");
		faxImage = Toolkit.getDefaultToolkit().getImage(faxURL);
    	java.net.URL openURL = Images.class.getResource("Images/open.gif");
		openImage = Toolkit.getDefaultToolkit().getImage(openURL);
    	java.net.URL notesURL = Images.class.getResource("Images/notes.gif");
		notesImage = Toolkit.getDefaultToolkit().getImage(notesURL);
    	java.net.URL webURL = Images.class.getResource("Images/web.gif");
		webImage = Toolkit.getDefaultToolkit().getImage(webURL);
    	java.net.URL openHelpTopicsURL = Images.class.getResource("Images/openHelpTopics.gif");
		openHelpTopicsImage = Toolkit.getDefaultToolkit().getImage(openHelpTopicsURL);
    	java.net.URL closedHelpTopicsURL = Images.class.getResource("Images/closedHelpTopics.gif");
		closedHelpTopicsImage = Toolkit.getDefaultToolkit().getImage(closedHelpTopicsURL);
    	java.net.URL helpTopicURL = Images.class.getResource("Images/helpTopic.gif");
		helpTopicImage = Toolkit.getDefaultToolkit().getImage(helpTopicURL);
    	java.net.URL licenseURL = Images.class.getResource("Images/license.gif");
		licenseImage = Toolkit.getDefaultToolkit().getImage(licenseURL);
    	java.net.URL blankURL = Images.class.getResource("Images/blank.gif");
		blankImage = Toolkit.getDefaultToolkit().getImage(blankURL);
    	java.net.URL searchURL = Images.class.getResource("Images/search.gif");
		searchImage = Toolkit.getDefaultToolkit().getImage(searchURL);
    	java.net.URL upURL = Images.class.getResource("Images/up.gif");
		upImage = Toolkit.getDefaultToolkit().getImage(upURL);
    	java.net.URL downURL = Images.class.getResource("Images/down.gif");
		downImage = Toolkit.getDefaultToolkit().getImage(downURL);
    	java.net.URL firstURL = Images.class.getResource("Images/first.gif");
		firstImage = Toolkit.getDefaultToolkit().getImage(firstURL);
    	java.net.URL lastURL = Images.class.getResource("Images/last.gif");
		lastImage = Toolkit.getDefaultToolkit().getImage(lastURL);
    	java.net.URL previousURL = Images.class.getResource("Images/previous.gif");
		previousImage = Toolkit.getDefaultToolkit().getImage(previousURL);
    	java.net.URL nextURL = Images.class.getResource("Images/next.gif");
		nextImage = Toolkit.getDefaultToolkit().getImage(nextURL);
    	java.net.URL goURL = Images.class.getResource("Images/go.gif");
		goImage = Toolkit.getDefaultToolkit().getImage(goURL);
    	java.net.URL chartURL = Images.class.getResource("Images/chart.gif");
		chartImage = Toolkit.getDefaultToolkit().getImage(chartURL);
    	// This file name is all lower case while the field is camel case. Resource names inside a
    	// jar are compared exactly, including case, so the file must be named viewfullscreen.gif
    	// in exactly that form.
    	java.net.URL viewFullScreenURL = Images.class.getResource("Images/viewfullscreen.gif");
		viewFullScreenImage = Toolkit.getDefaultToolkit().getImage(viewFullScreenURL);
    	java.net.URL databaseURL = Images.class.getResource("Images/database.gif");
		databaseImage = Toolkit.getDefaultToolkit().getImage(databaseURL);
    	java.net.URL boldURL = Images.class.getResource("Images/bold.gif");
		boldImage = Toolkit.getDefaultToolkit().getImage(boldURL);
    	java.net.URL italicURL = Images.class.getResource("Images/italic.gif");
		italicImage = Toolkit.getDefaultToolkit().getImage(italicURL);
    	java.net.URL underlineURL = Images.class.getResource("Images/underline.gif");
		underlineImage = Toolkit.getDefaultToolkit().getImage(underlineURL);
    	java.net.URL subscriptURL = Images.class.getResource("Images/subscript.gif");
		subscriptImage = Toolkit.getDefaultToolkit().getImage(subscriptURL);
    	java.net.URL superscriptURL = Images.class.getResource("Images/superscript.gif");
		superscriptImage = Toolkit.getDefaultToolkit().getImage(superscriptURL);
    	java.net.URL onLightGreenURL = Images.class.getResource("Images/onLightGreen.gif");
		onLightGreenImage = Toolkit.getDefaultToolkit().getImage(onLightGreenURL);
    	java.net.URL onLightRedURL = Images.class.getResource("Images/onLightRed.gif");
		onLightRedImage = Toolkit.getDefaultToolkit().getImage(onLightRedURL);
    	java.net.URL offLightURL = Images.class.getResource("Images/offLight.gif");
		offLightImage = Toolkit.getDefaultToolkit().getImage(offLightURL);
    	java.net.URL cutURL = Images.class.getResource("Images/cut.gif");
		cutImage = Toolkit.getDefaultToolkit().getImage(cutURL);
    	java.net.URL copyURL = Images.class.getResource("Images/copy.gif");
		copyImage = Toolkit.getDefaultToolkit().getImage(copyURL);
    	java.net.URL pasteURL = Images.class.getResource("Images/paste.gif");
		pasteImage = Toolkit.getDefaultToolkit().getImage(pasteURL);
    	// The menu images below are the only PNG resources; every other file loaded here is a GIF
    	// or a JPEG.
    	java.net.URL fileMenuURL = Images.class.getResource("Images/fileMenu.png");
		fileMenuImage = Toolkit.getDefaultToolkit().getImage(fileMenuURL);
    	java.net.URL editMenuURL = Images.class.getResource("Images/editMenu.png");
		editMenuImage = Toolkit.getDefaultToolkit().getImage(editMenuURL);
    	java.net.URL viewMenuURL = Images.class.getResource("Images/viewMenu.png");
		viewMenuImage = Toolkit.getDefaultToolkit().getImage(viewMenuURL);
    	java.net.URL setupMenuURL = Images.class.getResource("Images/setupMenu.png");
		setupMenuImage = Toolkit.getDefaultToolkit().getImage(setupMenuURL);
    	java.net.URL coshhMenuURL = Images.class.getResource("Images/coshhMenu.png");
		coshhMenuImage = Toolkit.getDefaultToolkit().getImage(coshhMenuURL);
    	java.net.URL reportsMenuURL = Images.class.getResource("Images/reportsMenu.png");
		reportsMenuImage = Toolkit.getDefaultToolkit().getImage(reportsMenuURL);
    	java.net.URL helpMenuURL = Images.class.getResource("Images/helpMenu.png");
		helpMenuImage = Toolkit.getDefaultToolkit().getImage(helpMenuURL);
    	java.net.URL volatilityChartURL = Images.class.getResource("Images/volatilityChart.gif");
		volatilityChartImage = Toolkit.getDefaultToolkit().getImage(volatilityChartURL);
    	// riskMatrixImage and riskAcceptanceCriteriaImage are the last images loaded. They must
    	// stay above the icon phase, which reads them at its very end.
    	java.net.URL riskMatrixURL = Images.class.getResource("Images/riskMatrix.jpg");
		riskMatrixImage = Toolkit.getDefaultToolkit().getImage(riskMatrixURL);
    	java.net.URL riskAcceptanceCriteriaURL = Images.class.getResource("Images/riskAcceptanceCriteria.jpg");
		riskAcceptanceCriteriaImage = Toolkit.getDefaultToolkit().getImage(riskAcceptanceCriteriaURL);
    
		// re-scale imags where appropriate
		smallFindImage = findImage.getScaledInstance(12,12,Image.SCALE_SMOOTH);
		// This and the line above build scaled copies. getScaledInstance returns a new Image that
		// is resized lazily and leaves the source untouched. The 12 by 12 and 15 by 15 targets are
		// fixed pixel sizes whatever the source dimensions, so a 32 by 32 source shrinks to under
		// half its width, while a 16 by 10 source would be stretched unevenly to 15 by 15.
		// SCALE_SMOOTH chooses slower, higher-quality resampling. findImage and iconImage must
		// already be assigned, which is why this step follows the load phase.
		smallAboutImage = iconImage.getScaledInstance(15,15,Image.SCALE_SMOOTH);
				    
        // convert the images into icons
		titleIcon = new ImageIcon(titleImage);
		// This and each following ImageIcon constructor waits until its image has loaded or
		// failed, so icon sizes are known once this phase ends. An image whose file could not be
		// read gives an icon that reports a width and height of -1 rather than throwing.
		titleIconNalco = new ImageIcon(titleImageNalco);
		titleIconEcolab = new ImageIcon(titleImageEcolab);
		companyLogoIcon = new ImageIcon(companyLogoImage);
		applicationLogoIcon = new ImageIcon(applicationLogoImage);
		helpAboutIcon = new ImageIcon(helpAboutImage);
		// smallAboutIcon wraps the 15 by 15 scaled copy, so constructing it is the point at which
		// that smaller version actually gets produced and waited for.
		smallAboutIcon = new ImageIcon(smallAboutImage);		
		setupTitleIcon = new ImageIcon(setupTitleImage);
		// contentsIcon and helpContentsIcon, built further down, both wrap helpContentsImage, so
		// either field shows contents.gif.
		contentsIcon = new ImageIcon(helpContentsImage);
    	closeIcon = new ImageIcon(closeImage);
    	backIcon = new ImageIcon(backImage);
    	forwardIcon = new ImageIcon(forwardImage);
    	okayIcon = new ImageIcon(okayImage);
    	cancelIcon = new ImageIcon(cancelImage);
    	tabIcon = new ImageIcon(tabImage);
    	moreIcon = new ImageIcon(moreImage);
  		clearIcon = new ImageIcon(clearImage);
  		clearFilterIcon = new ImageIcon(clearFilterImage);
  		findIcon = new ImageIcon(findImage);
  		// smallFindIcon wraps the 12 by 12 copy, while findIcon just above wraps the full-size
  		// find.gif. Both share the same underlying file.
  		smallFindIcon = new ImageIcon(smallFindImage);
  		saveIcon = new ImageIcon(saveImage);
  		addIcon = new ImageIcon(addImage);
  		deleteIcon = new ImageIcon(deleteImage);
  		// A second wrapper around helpContentsImage; it is a separate ImageIcon object from
  		// contentsIcon but draws the same pixels.
  		helpContentsIcon = new ImageIcon(helpContentsImage);
  		screenHelpIcon = new ImageIcon(screenHelpImage);
  		printIcon = new ImageIcon(printImage);
 		previewIcon = new ImageIcon(previewImage);
		selectIcon = new ImageIcon(selectImage);
		modifyIcon = new ImageIcon(modifyImage);
		wordLogoIcon = new ImageIcon(wordLogoImage);
		excelIcon = new ImageIcon(excelImage);
		emailIcon = new ImageIcon(emailImage);
		faxIcon = new ImageIcon(faxImage);
		openIcon = new ImageIcon(openImage);
		notesIcon = new ImageIcon(notesImage);
		webIcon = new ImageIcon(webImage);
		openHelpTopicsIcon = new ImageIcon(openHelpTopicsImage);
		closedHelpTopicsIcon = new ImageIcon(closedHelpTopicsImage);
		helpTopicIcon = new ImageIcon(helpTopicImage);
		licenseIcon = new ImageIcon(licenseImage);
		// blankIcon is built like any other icon; what it shows depends entirely on the contents
		// of blank.gif.
		blankIcon = new ImageIcon(blankImage);
		searchIcon = new ImageIcon(searchImage);
		upIcon = new ImageIcon(upImage);
		downIcon = new ImageIcon(downImage);
		firstIcon = new ImageIcon(firstImage);
		lastIcon = new ImageIcon(lastImage);
		previousIcon = new ImageIcon(previousImage);
		nextIcon = new ImageIcon(nextImage);
		goIcon = new ImageIcon(goImage);
		chartIcon = new ImageIcon(chartImage);
		viewFullScreenIcon = new ImageIcon(viewFullScreenImage);
		databaseIcon = new ImageIcon(databaseImage);
		boldIcon = new ImageIcon(boldImage);
  		italicIcon = new ImageIcon(italicImage);
  		underlineIcon = new ImageIcon(underlineImage);
  		subscriptIcon = new ImageIcon(subscriptImage);
  		superscriptIcon = new ImageIcon(superscriptImage);
  		onLightGreenIcon = new ImageIcon(onLightGreenImage);
  		onLightRedIcon = new ImageIcon(onLightRedImage);
  		offLightIcon = new ImageIcon(offLightImage);
  		cutIcon = new ImageIcon(cutImage);
  		copyIcon = new ImageIcon(copyImage);
  		pasteIcon = new ImageIcon(pasteImage);
  		// The menu icons wrap the PNG images loaded near the end of the first phase, and each
  		// waits for its PNG to decode like the GIF and JPEG icons above.
  		fileMenuIcon = new ImageIcon(fileMenuImage);
  		editMenuIcon = new ImageIcon(editMenuImage);
  		viewMenuIcon = new ImageIcon(viewMenuImage);
  		setupMenuIcon = new ImageIcon(setupMenuImage);
  		coshhMenuIcon = new ImageIcon(coshhMenuImage);
  		reportsMenuIcon = new ImageIcon(reportsMenuImage);
  		helpMenuIcon = new ImageIcon(helpMenuImage);
  		// volatilityChartIcon wraps a GIF, while the two risk icons that follow wrap JPEGs; all
  		// three come from the same resource folder as the rest.
  		volatilityChartIcon = new ImageIcon(volatilityChartImage);
  		riskMatrixIcon = new ImageIcon(riskMatrixImage);
  		// This is the last assignment. A new image needs a field in the Image list, a getResource
  		// and getImage pair in the first phase and, if Swing needs it, a field in the icon list
  		// plus a constructor call here after its image is assigned.
  		riskAcceptanceCriteriaIcon = new ImageIcon(riskAcceptanceCriteriaImage);
	}
}
