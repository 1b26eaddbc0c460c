package cn.com.velsavo.gintf.api.service;

import cn.com.velsavo.gintf.api.model.LogBaseInfo;

import java.io.IOException;
import java.sql.SQLException;
import java.text.ParseException;

/**
 * @function　　API数据接口
 */
public interface IGdlisnetManager {
	/**
	 * 一、	图书查询接口
	 */
	
	/**
	 * 一.一查询书刊
	 * @param keyword
	 * @param type
	 * @param libIds
	 * @return
	 * @throws IOException
	 */
	public String search(String keyword,String type,String[] libIds,String sort,String[] fields,String[] filters,Integer start,Integer rows)throws IOException;

    /**
     * Same parameters as search, but the result comes back as a plain Object rather than a String,
     * so callers must check its runtime type before using it.
     */
    public Object search2(String keyword, String type, String[] libIds, String sort, String[] fields, String[] filters, Integer start, Integer rows) throws IOException;
	/**
	 * 一.二获得搜索配置
	 * @param coreName  
	 * @return
	 * @throws IOException
	 */
	public String getSearchConfigByCoreName(String coreName)throws IOException;

	/**
	 * 一.三   热门标签查询
	 * @return json格式的结果集
	 * @throws SQLException
	 * @throws IOException
	 */
	public String getHotSearchLable() throws SQLException, IOException;

	/**
	 * 一.四 查询分类表
	 * @return csn: 分类号  classes: 分类名称
	 * @throws SQLException
	 * @throws IOException
	 */
	public String getClassNumberList() throws SQLException, IOException;

	/**
	 * 一.五  根据父节点查询分类表
	 * @param parent 父节点
	 * @return csn: 分类号  classes: 分类名称
	 * @throws SQLException
	 * @throws IOException
	 */
	public String getClassNumberByParent(String parent)  throws SQLException, IOException;

	
	/**
	 * 一.七 信息检索查询
	 * @param keyword 检索词
	 * @param libId 图书馆标识
	 * @param startIndex 开始索引值
	 * @param pageSize 查询记录条数
	 * @return json格式的结果集
	 * @throws IOException
	 */
	public String getInfoRetrievalQueryResult(String keyword,String libId,Integer startIndex,Integer pageSize) throws IOException;
	
	/**
	 * 一.八 智能文献检索查询
	 * @param keyword 检索词
	 * @param libId 图书馆标识
	 * @param daterecived
	 * @param startIndex 开始索引值
	 * @param pageSize 查询记录条数
	 * @return json格式的结果集
	 * @throws IOException
	 */
	public String getPeriodicalsQueryResult(String keyword,String libId,String daterecived,Integer startIndex,Integer pageSize) throws IOException;
	
	/**
	 * 二、	书目管理接口
	 */
	
	/**
	 * 二.一图书馆列表
	 * @return
	 * @throws SQLException
	 * @throws IOException
	 */
	public String getCampusList() throws SQLException, IOException;
	
	/**
	 * 二.二典藏地址列表    根据图书馆ID 查询的所有典藏地址 
	 * @param library_id    图书馆标识
	 * @return
	 * @throws SQLException
	 * @throws IOException
	 */
	public String getCollectionAddressListByLibId(Integer library_id) throws SQLException, IOException;
	
	/**
	 * 二.三典藏地址明细   根据典藏地址ID  查询典藏地址详细信息
	 * @param id    典藏地址ID
	 * @return
	 * @throws SQLException
	 * @throws IOException
	 */
	public String getCollectionAddressMapById(String id) throws SQLException, IOException;
	
	/**
	 * 二.五虚拟馆室详细信息   根据虚拟馆室地址
	 * @param id   虚拟馆室地址
	 * @return
	 * @throws SQLException
	 * @throws IOException
	 */
	public String getVirtualLibraryRoomMapById(String id) throws SQLException, IOException;
	
	/**
	 * 二.六 丛书列表（搜索）
	 * @return
	 * @throws SQLException
	 * @throws IOException
	 */
	public String getSeriesArea(Long bookId)throws SQLException, IOException, Exception ;

	/**
	 * 根据编号查询丛书
	 * @param id
	 * @return
	 * @throws Exception
	 */
	public String getSeriesAreaById(Long id) throws Exception;
	
	/**
	 * 二.八 根据书目编号(单本或丛书)提取还有哪些可借的书(与本丛书或单本是同一本书) 
	 * 二.八之 一 查看书籍的基本信息包含是不是可检索、可获取、可摘要获取其关联的短文信息
	 * @param bookId
	 * @param libIds
	 * @return
	 * @throws SQLException
	 * @throws IOException
	 */
	public String getGcBookState(Long bookId,String[] libIds) throws IllegalArgumentException, SQLException, IOException;
	
	/**
	 * 二.八之二  根据书目编号(单本或丛书)提取还有哪些可借的书(与本丛书或单本是同一本书) 
	 * 根据书目编号查询馆藏量    result为用逗号分开的数量
	 * totalCount ： 总数       localCount：本馆馆藏
	 * scollection：单位馆藏   borrowedCount：已借
	 * removeCount 可借  stay ：待归
	 * @param bookId  书目编号
	 * @return
	 * @throws SQLException
	 * @throws IOException
	 */
	public String getUnitHoldingInfo(Long bookId,String[] libIds) throws SQLException, IOException;
	
	
	
	/**
	 * 二.九 根据书目编号(单本或丛书)提取还有哪些可借的书(与本丛书或单本是同一本书) 
	 * 根据书目编号查询图书的详细信息部分信息
	 * @param bookId  书目编号
	 * @return
	 * @throws SQLException
	 * @throws IOException
	 */
	public String getBookInforByMainKey(Long bookId) throws SQLException, IOException;
	
	/**
	 * 二.十  根据书目编号(单本或丛书)提取还有哪些可借的书(与本丛书或单本是同一本书) 
	 * 根据书目编号查询图书的详细信息部分信息 第二种方法
	 * @param libId
	 * @param bookId  书目编号
	 * @return
	 * @throws SQLException
	 * @throws IOException
	 */
	public String getBookInforBySubKey(Integer libId,Long bookId) throws SQLException, IOException;
	
	
	/**
	 * 二.十一  根据书目编号(单本或丛书)提取还有哪些可借的书(与本丛书或单本是同一本书) 
	 * 根据书目编码查询MARC信息并进行转换 
	 * @param bookId  书目编号
	 * @return
	 * @throws SQLException
	 * @throws IOException
	 * @throws Exception
	 */
	public String getMarcByMainKey(Long bookId) throws SQLException, IOException, Exception;
	
	/**
	 * 二.十二   MARC信息(便于调试)
	 * @param tableName  表名
	 * @param bookId  书目编号
	 * @param libId
	 * @return
	 * @throws Exception
	 */
	public String getMarcTableList(String tableName,Integer bookId, String libId)throws Exception ;
	
	/**
	 * 获取箱架列表
	 * @param book_key
	 * @return
	 * @throws SQLException
	 * @throws IOException
	 */
	public String getAttachmentList(Long book_key)throws SQLException, IOException;
	
	/**
	 * 获得箱架地图（参数，箱架id）
	 * @param book_key
	 * @param attachment_key
	 * @return
	 * @throws SQLException
	 * @throws IOException
	 */
	public String getAttachmentMap(Long book_key,Long attachment_key)throws SQLException, IOException;
	
	/**
	 * 更新导航二维码
	 * @param bookId
	 * @param title
	 * @param author  作者
	 * @param puchasedate 出版日期
	 * @param islbn 国际标准号
	 * @param callno 分类号
	 * @param barcode 条形码
	 * @param libIds 图书馆
	 * @return
	 * @throws SQLException
	 */
	public String getQREncodeString(Long bookId,String title,String author,String puchasedate,String islbn,String callno,String barcode,String[] libIds ) throws SQLException;

	/**
	 * 查询出版物类型
	 * @return
	 * @throws SQLException
	 * @throws IOException
	 */
	public String getPublicationType() throws SQLException, IOException;
	
	/**
	 * 三、	读者管理接口
	 */
	
	/**
	 * 三.一读者登陆
	 * @param readerBarCode
	 * @param password
	 * @param libId
	 * @param fetchMoney
	 * @return
	 * @throws SQLException
	 * @throws IOException
	 */
	public String validateReader(String readerBarCode,String password,String libId,Boolean fetchMoney) throws SQLException, IOException;
	
	/**
	 * 三.二	获取用户信息
	 * @param readerBarCode
	 * @param libId
	 * @return
	 * @throws SQLException
	 * @throws IOException
	 */
	public String getReaderInfor(String readerBarCode,String libId) throws SQLException, IOException;
	
	/**
	 * 三.三	检查用户信息表里的mobile和email字段
	 * @throws SQLException
	 */
	public void checkMobileField() throws SQLException;
	
	/**
	 * 三.四	修改用户信息mobile和email字段
	 * @param readerBarCode
	 * @param readerName
	 * @param libId
	 * @param email   邮箱
	 * @throws SQLException
	 */
	public void updateReaderEmailAndMobile(String readerBarCode,String readerName,String libId,String email) throws SQLException;
	
	/**
	 * 三.五 查询用户状态
	 * @param readerBarCode   条形码
	 * @param state[NORMAL("0"),//正常
						LOST("1"),//掛失 后可解掛
						LOGOFF("2"),//销毁
						REMOVED("3"),//撤架
						SUSPEND("4"),//暂停使用
						SUSPEND2("5"), //暂停使用[5] 
						LASTING("6"), //永久有效
						SUSPENDIN("7"), //暂停使用[7] 
						SUSPENDOUT("8"), //暂停使用[8] 
						SHORT("9"), //短期卡
						GLBM("a"), //固陵便民[a]
						CSZJK("b"); //长沙智能卡[b] ]<br / 
	 * @return
	 * @throws SQLException
	 * @throws IOException
	 */
	public String updateReaderState(String readerBarCode,String state) throws SQLException, IOException;
	
	/**
	 * 三.六		当前借阅书目
	 * @param readerBarCode  条形码
	 * @param currentPage  开始页
	 * @param pageSize  每页大小
	 * @param startDate  开始日期
	 * @param endDate 结束日期
	 * @return
	 * @throws IOException
	 */
	public String getUserBorrowedBooks(String readerBarCode, Integer currentPage , Integer pageSize ,String startDate , String endDate) throws IOException;

	/**
	 * 三.七		预约中
	 * @param readerBarCode条形码
	 * @param currentPage开始页
	 * @param pageSize每页大小
	 * @return
	 * @throws IOException
	 * @throws SQLException
	 */
	public String getUserBespokenBooks(String readerBarCode, Integer currentPage, Integer pageSize)throws IOException,SQLException;
	
	/**
	 * 三.八		到馆待取
	 * @param readerBarCode条形码
	 * @param currentPage开始页
	 * @param pageSize每页大小
	 * @param libId图书馆标识
	 * @return
	 * @throws IOException
	 */
	public String getBespokenReturnQueryResult(String readerBarCode, Integer currentPage, Integer pageSize,Integer libId) throws IOException;

	/**
	 * 三.九		催还通知
	 * @param readerBarCode条形码
	 * @param startIndex开始页
	 * @param pageSize每页大小
	 * @return
	 * @throws IOException
	 */
	public String getOverdueNotices(String readerBarCode, Integer startIndex, Integer pageSize) throws IOException;

	/**
	 * 三.十 获取系统消息
	 * @param readerBarCode条形码
	 * @param startIndex开始页
	 * @param pageSize每页大小
	 * @return
	 * @throws IOException
	 */
	public String getMessageList(String readerBarCode, Integer startIndex, Integer pageSize) throws IOException;

	/**
	 * 三.十一	查询罚款信息
	 * @param readerBarCode条形码
	 * @return
	 * @throws SQLException
	 * @throws IOException
	 */
	public String getArrearInfo(String readerBarCode) throws SQLException,IOException;	
	
	/**
	 * 三.十三	历史借阅
	 * @param readerBarCode读者ID
	 * @return
	 * @throws SQLException
	 * @throws IOException
	 */
	public String getUserBorrowedBooks(String readerBarCode) throws SQLException,IOException;
	
	/**
	 * 三.十五	 更改用户密码
	 * @param readerBarCode读者 barcode
	 * @param oldPassword旧密码
	 * @param newPassword新密码
	 * @return
	 * @throws SQLException
	 * @throws IOException
	 */
	public String updatePassword(String readerBarCode,String oldPassword,String newPassword)throws SQLException,IOException;
	
	/**
	 * 三.十六	 续借 图书
	 * @param barCode  条形码
	 * @param readerBarCode  读者 barcode
	 * @return  续借结果
	 * @throws Exception
	 */
	public String renewBook(String barCode,String readerBarCode)throws Exception ;

	/**
	 * 根据条形码查询流通信息
	 * @param barCode 条形码
	 * @return
	 * @throws SQLException
	 * @throws IOException
	 */
	public String getCirculationInfoMapByBarCode(String barCode) throws SQLException, IOException;

	/**
	 * 查询流通日志
	 * @param readerBarCode
	 * @param startIndex
	 * @param pageSize
	 * @param startDate
	 * @param endDate
	 * @param barCode
	 * @param state
	 * @param libIds
	 * @return
	 * @throws IOException
	 */
	public String getCirculationLog(String readerBarCode, Integer startIndex, Integer pageSize, String startDate, String endDate, String barCode, String state, String[] libIds) throws IOException;

	
	/**
	 * 四、	新闻接口
	 */
	
	/**
	 * 四.一	新闻列表
	 * @param startIndex
	 * @param pageSize
	 * @return
	 * @throws IOException
	 */
	public String getNews(Integer startIndex, Integer pageSize) throws IOException;

	/**
	 * 四.二	新闻详情
	 * @param newsId新闻编号
	 * @return
	 * @throws SQLException
	 * @throws IOException
	 */
	public String getNewsById(String newsId) throws SQLException, IOException;

	/**
	 * 五、	评论接口
	 */
	
	/**
	 * 五.一	列表
	 * @param dataKey数据主键
	 * @param startIndex开始页
	 * @return
	 * @throws SQLException
	 * @throws IOException
	 */
	public String getCommentsList(String dataKey,Integer startIndex) throws SQLException, IOException;

	/**
	 * 五.二	评论保存
	 * @param dataTypes
	 * @param userIds
	 * @param libCodes
	 * @param mainKey
	 * @param title
	 * @param author
	 * @param isbn
	 * @param phone
	 * @param comment
	 * @param readerBarCode
	 * @param state
	 * @throws SQLException
	 */
	public void saveComment(String dataTypes,String userIds,String libCodes,String mainKey,String title,String author,String isbn,String phone,String comment,String readerBarCode,String state)  throws SQLException;

	/**
	 * 六、	标签接口
	 */
	
	/**
	 * 六、二	获得用户标签
	 * @param userId
	 * @return
	 * @throws SQLException
	 * @throws IOException
	 */
	public String getSubscriptionLable(String userId) throws SQLException, IOException;
	
	/**
	 * 六、三	用户订阅标签
	 * @param readerBarCode
	 * @param labelIds
	 * @param labelnames
	 * @throws SQLException
	 */
	public void saveSubscription( String readerBarCode,String labelIds ,String labelnames)throws SQLException;
	
	/**
	 * 六、四	取消标签订阅
	 * @param id
	 * @throws SQLException
	 */
	public void deleteSubscription(Long id)throws SQLException;

	/**
	 * 七、	期刊接口
	 */
	
	/**
	 * 七、一	 期刊预定
	 * @param book_key
	 * @param page
	 * @return
	 * @throws SQLException
	 * @throws IOException
	 */
	public String getJournalOrderedListByBookId(Long book_key,Integer page) throws SQLException, IOException;
	
	/**
	 * 七、二	查询预定列表
	 * @param id
	 * @return
	 * @throws SQLException
	 * @throws IOException
	 */
	public String getJournalOrderedListByOrderedId(Long id) throws SQLException, IOException;	
	
	/**
	 * 七、四	期刊年份
	 * @return
	 */
	public String getJournalOrderYearList() throws SQLException, IOException;

	/**
	 * 七、五	期刊订购列表查询
	 * @param libId
	 * @param year
	 * @param journalname
	 * @param publicationtype
	 * @param frequencycode
	 * @param charge
	 * @param startIndex
	 * @param pageSize
	 * @return
	 * @throws IOException
	 */
	public String getYearOrderList(Integer libId , String year,String journalname,String publicationtype,String frequencycode,String charge,int startIndex,int pageSize) throws IOException;

	/**
	 * 七、六	查询订阅期刊馆藏列表
	 * @param orderNoId
	 * @return
	 * @throws SQLException
	 * @throws IOException
	 */
	public String getJournalOrderLibList(Long orderNoId) throws SQLException, IOException;

	/**
	 * 七、七	订阅编号
	 * @param bookKey
	 * @return
	 * @throws SQLException
	 * @throws IOException
	 */
	public String getOrderNoList(Integer bookKey) throws SQLException, IOException;

	/**
	 * 根据订阅编号查询订购列表
	 * @param orderId
	 * @param startIndex
	 * @param pageSize
	 * @param startDate
	 * @param endDate
	 * @return
	 * @throws IOException
	 */
	public String getOrderListByOrderId(Integer orderId, Integer startIndex, Integer pageSize, String startDate, String endDate) throws IOException;
	
	/**
	 * 七、八	查询签收列表
	 * @param id
	 * @return
	 * @throws SQLException
	 * @throws IOException
	 */
	public String getJournalSiginListBySiginId(Long id) throws SQLException, IOException;	

	/**
	 * 八、	公共书目接口
	 */
	
	/**
	 * 八、一	查询书目
	 * @return
	 * @throws SQLException
	 * @throws IOException
	 */
	public String getBibliographic() throws SQLException, IOException;
	
	/**
	 * 八、二	查询分类详情
	 * @param id
	 * @return
	 * @throws SQLException
	 * @throws IOException
	 */
	public String getBibliographicById(Integer id) throws SQLException, IOException;
	
	/**
	 * 八、三	书目数据库列表
	 * @param bookTypeKey
	 * @param searchKeyWord
	 * @param startIndex
	 * @param pageSize
	 * @return
	 * @throws SQLException
	 * @throws IOException
	 */
	public String getBibliographicDatabaseList(Integer bookTypeKey,String searchKeyWord,Integer startIndex,Integer pageSize) throws SQLException, IOException;

	/**
	 * 十、	参考咨询接口
	 */
	
	/**
	 * 十、一	荐购
	 * @param mainKey
	 * @param org
	 * @param scount
	 * @param hcount
	 * @return
	 * @throws SQLException
	 * @throws IOException
	 */
	public String commitRecommend(Long mainKey, String org, Integer scount, Integer hcount) throws SQLException, IOException;

	/**
	 * 十、二	荐购列表
	 * @param readerId
	 * @param startIndex
	 * @param pageSize
	 * @return
	 * @throws IOException
	 */
	public String getRecommendList(Integer readerId, Integer startIndex, Integer pageSize) throws IOException;

	/**
	 * 推荐书籍保存
	 * @param libId
	 * @param readerId
	 * @param title
	 * @param author
	 * @param publisher
	 * @param isbn
	 * @param publishDate
	 * @param price
	 * @param reason
	 * @param email
	 * @param phone
	 * @param readerBarCode
	 * @param state
	 * @return
	 * @throws SQLException
	 * @throws IOException
	 */
	public String recoommendBook(Integer libId, Integer readerId, String title, String author, String publisher, String isbn, String publishDate, String price, String reason, String email, String phone, String readerBarCode, String state) throws SQLException, IOException;
	
	/**
	 * 十、三	推荐书籍   邮箱
	 * @param libId 图书馆ID
	 * @param readerBarCode 借书证号
	 * @param bookKey 书目ID
	 */
	public void removeRecommed(Integer libId, String readerBarCode, Long bookKey) throws SQLException;
	
	/**
	 * 十、四	推荐书籍    去邮箱
	 * @param currentPage
	 * @param pageSize
	 * @return
	 * @throws IOException
	 */
	public String getRecommedEmailQueryResult(Integer currentPage,Integer pageSize)throws IOException ;

	/**
	 * 十一	荐购书籍     借书证号
	 * @param readerBarCode
	 * @param email
	 * @throws SQLException
	 */
	public void setHasSendRecommendEmail(String readerBarCode,String email) throws SQLException;

	/**
	 * 十二	通过借书证号获取荐购列表
	 * @param startIndex
	 * @param readerBarCode
	 * @param status
	 * @param pageSize
	 * @return
	 * @throws SQLException
	 * @throws IOException
	 */
	public String getRecommentListByReaderBarCode(Integer startIndex, String readerBarCode, Integer status, Integer pageSize) throws SQLException, IOException;

	/**
	 * 十三	通过借书证号获取已购买书籍列表
	 * @param startIndex
	 * @param readerBarCode
	 * @param status
	 * @param pageSize
	 * @return
	 * @throws SQLException
	 * @throws IOException
	 */
	public String getRecommentListHadPurchased(Integer startIndex, String readerBarCode, Integer status, Integer pageSize) throws SQLException, IOException ;
	
	/**
	 * 十四	申请列表
	 * @param libId
	 * @return
	 * @throws SQLException
	 * @throws IOException
	 */
	public String getRegistrationDepartment(Integer libId) throws SQLException, IOException;
	
	/**
	 * 十五	更新预约邮箱
	 * @param readerBarCode
	 * @param bookKey
	 * @throws SQLException
	 */
	public void setHasSendBepokenEmail(String readerBarCode,Long bookKey) throws SQLException;
	
	/**
	 * 十六	提取文献 模块     催提醒过期
	 */

	/**
	 * 十六、一	提取文献列表
	 * @param readerBarCode
	 * @param currentPage
	 * @param pageSize
	 * @return
	 * @throws IOException
	 * @throws SQLException
	 */
	public String getExtractionBooks(String readerBarCode,Integer currentPage, Integer pageSize) throws IOException ,SQLException;

	/**
	 * 十六、二	提取文献状态(删除)
	 * @param barcode
	 * @return
	 */
	public String removeExtractionBook(String barcode) throws SQLException, ParseException, IOException  ;
	
	/**
	 *  十六、四(一)	提取文献状态
	 * @param readId
	 * @param startIndex
	 * @param pageSize
	 * @param startDate
	 * @param endDate
	 * @param mainKey
	 * @param status
	 * @return
	 */
	public String getExtractionHistory(String readId, Integer startIndex,Integer pageSize,String startDate,String endDate,String mainKey,String status) throws IOException;
	
	/**
	 * 十六、四(二)	查询历史记录
	 * @param readId
	 * @param startIndex
	 * @param pageSize
	 * @param startDate
	 * @param endDate
	 * @param mainKey
	 * @param status
	 * @return
	 */
	public String getExtractionMsg(String readId, Integer startIndex,Integer pageSize,String startDate,String endDate,String mainKey,String status) throws IOException;

	/**
	 * 十七、	流通数据库(排行榜)
	 */
	/**
	 * 十七.一   图书借阅排行
	 * @param currentPage
	 * @param pageSize
	 * @param book_lib_key
	 * @return
	 * @throws IOException
	 */
	public String getBookLoansRanking(Integer currentPage,Integer pageSize, String book_lib_key) throws IOException;
	
	/**
	 * 十七.二   图书浏览排行
	 * @param currentPage
	 * @param pageSize
	 * @param book_lib_key
	 * @return
	 * @throws IOException
	 */
	public String getBookBrowseRanking(Integer currentPage,Integer pageSize, String book_lib_key) throws IOException;
	
	/**
	 * 十七.三   图书评分排行
	 * @param currentPage
	 * @param pageSize
	 * @param book_lib_key
	 * @param state
	 * @return
	 * @throws IOException
	 */
	public String getBookScoreRanking(Integer currentPage,Integer pageSize, String book_lib_key ,String state) throws IOException;
	
	
	/**
	 * 十七.四   图书评论排行
	 * @param currentPage
	 * @param pageSize
	 * @param state
	 * @return
	 * @throws IOException
	 */
	public String getPopularViewList(Integer currentPage,Integer pageSize, String state) throws IOException;
	
	/**
	 * 十八 图书微博分享接口
	 * @param book_lib_key
	 * @param state
	 * @throws SQLException
	 */
	public void savePopularView(Long  book_lib_key, String   state) throws SQLException;
	

	/**
	 * 十九 获取点赞数和评分数
	 * @param book_lib_key
	 * @param state
	 * @return
	 * @throws SQLException
	 * @throws IOException
	 */
	public String getScoreMap(String book_lib_key, String   state) throws SQLException, IOException;
	
	/**
	 * 二十 点赞-保存
	 * @param book_lib_key
	 * @param readerBarCode
	 * @param isbn
	 * @param title
	 * @param state
	 * @param Remark
	 * @param rcort
	 * @param result
	 * @throws SQLException
	 */
	public void saveScore(String book_lib_key,String readerBarCode,String isbn,String title,String state,String Remark, int rcort,String result) throws SQLException;
	
	/**
	 * 二十.一 阅读排行
	 * @param readerBarCode
	 * @param currentPage
	 * @param pageSize
	 * @return
	 * @throws IOException
	 */
	public String getBookCollectByReaderBarCode(String readerBarCode,Integer currentPage,Integer pageSize) throws IOException;
	
	
	/**
	 * 二十.二 阅读排行收藏(信息保存)
	 * @param book_lib_key
	 * @param bookAuto
	 * @param isbn
	 * @param state
	 * @param insetTime
	 * @param bookEvaluation
	 * @param readerBarCode
	 * @param title
	 * @param author
	 * @param publisher
	 * @return
	 * @throws SQLException
	 * @throws IOException
	 */
	public String collectBook(String book_lib_key,String bookAuto,String isbn,String state,String insetTime,String bookEvaluation,String readerBarCode,String title,String author,String publisher) throws SQLException, IOException;
	
	/**
	 * 二十.三 阅读排行收藏(信息删除 )
	 * @param id
	 * @throws SQLException
	 */
	public void deleteCollect(String id) throws SQLException;
	
	/**
	 * 二十.四 	阅读排行榜
	 * @param currentPage
	 * @param pageSize
	 * @param book_lib_key
	 * @return
	 * @throws IOException
	 */
	public String getBookCollectRanking(int currentPage,int pageSize, String book_lib_key) throws IOException;
	
	/**
	 * 二十一	读者推荐数据库
	 * @param currentPage
	 * @param pageSize
	 * @return
	 * @throws SQLException
	 * @throws IOException
	 */
	public String getOverdueEmail(Integer currentPage,Integer pageSize) throws SQLException,IOException;
	
	/**
	 * 二十二	书目下的条码状态查询
	 * @param AutoId
	 * @param bookId
	 * @param libIds
	 * @return
	 * @throws SQLException
	 * @throws IOException
	 */
	public String getHoldingsInformationByBookId(String AutoId,Long bookId,String[] libIds) throws SQLException, IOException;
	
	/**
	 * 二十三	文献机构检索
	 * @return
	 * @throws IOException
	 * @throws SQLException 
	 */
	public String getCirculatingDatabase(String LibID,String KeyValue) throws SQLException, IOException;
	
	/**
	 * 二十四	图书流通数据库
	 * @return
	 * @throws IOException
	 * @throws SQLException 
	 */
	public String getCirculatingDatabaseList(String KeyValue) throws SQLException, IOException;
	
	/**
	 * 二十五     根据流通库图书馆ID 查询所有典藏地址 (应该要双重限制)
	 * @param library_id    图书馆标识
	 * @return
	 * @throws SQLException
	 * @throws IOException
	 */
	public String getRepositoriesByBarCode(String library_id) throws SQLException, IOException;
	
	/**
	 * 二十六	获取 图书封面
	 * @param isbn 国际标准号
	 * @param action 获取信息类型
	 * @return 结果 返回猜你喜欢 图书封面 xml
	 * @throws IOException
	 */
	public String getImageAndSummary(String isbn,String action)throws IOException;
	
    /**
     * 二十八		查询借阅趋势
     * @param book_key
     * @return
     * @throws SQLException
     * @throws IOException
     */
    public String getBorrowedTrendList(Long book_key) throws SQLException, IOException;
    
    /**
     * 二十九	    查询被借阅关系
     * @param book_key
     * @param startIndex
     * @return
     * @throws SQLException
     * @throws IOException
     */
    public String getBorrowerRelationList(Long book_key,Integer startIndex) throws SQLException, IOException;
    
    /**
     * 三十	查询读者历史借阅书籍数量
     * @param readerId
     * @return
     * @throws NumberFormatException
     * @throws SQLException
     */
    public Integer getHistoryBrorrowCount(Long readerId) throws NumberFormatException, SQLException;
	
    /**
     * 三十一	查询读者已经借阅书籍数量
     * @param readerId
     * @return
     * @throws NumberFormatException
     * @throws SQLException
     */
    public Integer getHadBrorrowCount(Long readerId) throws NumberFormatException, SQLException;
    
    /**
     * 三十二	获取读者最大可借阅书籍数量
     * @param readerId
     * @param libIds
     * @return
     * @throws NumberFormatException
     * @throws SQLException
     */
    public Integer getCanBorrowCount(Long readerId,String[] libIds) throws NumberFormatException, SQLException;
    
    /**
     * 三十三	获取读者本馆藏书数量
     * @param readerId
     * @param libIds
     * @return
     * @throws NumberFormatException
     * @throws SQLException
     */
    public Integer getLocalBookCount(Long readerId,String[] libIds) throws NumberFormatException, SQLException;
    
    /**
     * 三十四	检查图书是否可以提取
     * @param bookId
     * @return
     * @throws SQLException
     * @throws IOException
     */
    public String checkBookCanExtracted(String bookId) throws SQLException, IOException;
    
    /**
     * 三十五	预约书籍
     * @param readerBarCode
     * @param bookId
     * @return
     * @throws SQLException
     * @throws IOException
     */
    public String BespeakBook(String readerBarCode, String bookId) throws SQLException, IOException;
    
    /**
     * 三十六	委托提取
     * @param readerBarCode
     * @param bookId
     * @return
     * @throws SQLException
     * @throws IOException
     */
    public String EntrustBook(String readerBarCode, String bookId) throws SQLException, IOException;
    
    /**
     * 三十七	删除预约书籍
     * @param readerBarCode
     * @param bookId
     * @return
     * @throws SQLException
     * @throws IOException
     */
    public String removeBespokenBook(String readerBarCode, Long bookId) throws SQLException, IOException;
    
    /**
     * 三十八 取得图书可借本数
     * @param bookKey
     * @return
     * @throws SQLException
     */
    public Integer copiesInLibCanBorrowed(Integer bookKey) throws SQLException;

	/**
	 *四十 检索词统计分析
	 *@param content
	 *@param identify
	 *@param words
	 *@param ip
	 *@param state
	 *@param type
	 *@param baseInfo
	 */
	public void saveSearchLog(String content, String identify, String words, String ip ,String state, String type, LogBaseInfo baseInfo);
}
