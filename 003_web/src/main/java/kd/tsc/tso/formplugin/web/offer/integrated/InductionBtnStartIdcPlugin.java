/*
 * Starts the onboarding process for induction records when the user runs the "startinduction"
 * operation, either from a single bill or from a list. beforeDoOperation blocks deleted records,
 * candidates who are not ready and oversized batches. After a successful operation,
 * afterDoOperation runs service.canExecute and passes the result to the inherited
 * afterHandleVerifyResult; the all-fail, part-success and all-success hooks overridden here then
 * react to the outcome. On success, candidate master data is created in the hcf service where it
 * is missing and synchronized, and then startIdcOp runs. A new bill saves the record and launches
 * onboarding inside one transaction, then saves its attachments; edited bills and lists save
 * attachments, synchronize and hand the passed ids to service.launchInduction.
 */
package kd.tsc.tso.formplugin.web.offer.integrated;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.operate.Donothing;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.AttachmentServiceHelper;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.util.StringUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tsc.tso.business.domain.induction.helper.InductionFormHelper;
import kd.tsc.tso.business.domain.induction.service.startIdc.InductionStartService;
import kd.tsc.tso.business.domain.induction.service.startIdc.helper.InductionStartHelper;
import kd.tsc.tso.business.domain.offer.bo.OfferVerifyResult;
import kd.tsc.tso.business.domain.offer.bo.VerifyOfferFailedInfo;
import kd.tsc.tso.business.domain.offer.helper.BusinessEventHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferFieldEditSwitchHelper;
import kd.tsc.tso.business.domain.offer.helper.OfferServiceHelper;
import kd.tsc.tso.common.constants.offer.multilanguage.InductionOpMultiLangConstants;
import kd.tsc.tso.common.enums.TSOPreDataEnum;
import kd.tsc.tso.common.enums.induction.InductionStatus;
import kd.tsc.tso.common.enums.offer.OfferErrorEnum;
import kd.tsc.tso.common.enums.offer.OfferFieldEnableEnum;
import kd.tsc.tso.common.enums.offer.status.OfferLetterDataStatus;
import kd.tsc.tso.common.enums.offer.status.OfferLetterReplyStatus;
import kd.tsc.tso.common.util.InductionFieldEditSwitch;
import kd.tsc.tso.formplugin.web.offer.btnplugin.AbstractOfferButtonPlugin;
import kd.tsc.tspr.business.domain.appfile.AppFileHelper;
import kd.tsc.tspr.business.domain.hcf.SyncHcfHelper;
import kd.tsc.tspr.business.domain.offer.HomOnBrdService;
import kd.tsc.tspr.business.domain.offer.mq.model.InductionCommModel;
import kd.tsc.tspr.business.domain.offer.mq.model.InductionOfferDataBo;
import kd.tsc.tspr.business.domain.offer.mq.model.LaunchInductionInfo;
import kd.tsc.tsrbd.common.utils.DateUtils;
import kd.tsc.tsrbd.common.utils.TSCRequestContext;
import kd.tsc.tsrbs.common.utils.CodeRuleUtils;

/**
 * @Description: 启动入职处理流程：
 * 1. 先生成候选人，已存在的候选人则不再生成
 * 2. 发起入职处理流程
 * 3. 更新入职协同单据的“入职处理中”状态
 */
public class InductionBtnStartIdcPlugin extends AbstractOfferButtonPlugin {
    /**
     * Singleton shared by every plugin instance; canExecute and launchInduction go through it,
     * while other calls fetch the same instance again with getInstance.
     */
    private static final InductionStartService service = InductionStartService.getInstance();
    private static final Log LOGGER=LogFactory.getLog(InductionBtnStartIdcPlugin.class);

    /**
     * Acts only for the "startinduction" key; any other operation returns at once without checks.
     * A saved bill is rejected if its stored record is flagged deleted. A new bill needs an
     * "appfile" custom parameter pointing to an existing, undeleted candidate file that passes
     * validateApplyEmp. Each rejection cancels through args.setCancel(true) and returns before the
     * later checks.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args){
        super.beforeDoOperation(args);
        AbstractOperate operate=(AbstractOperate)args.getSource();
        if("startinduction".equals(operate.getOperateKey())){
            //入职时点未填写时默认为0
            if(isBillShowParameterAndEdit() && getModel().getDataEntity(true).get("pperiodterm") == null){
                getModel().getDataEntity(true).set("pperiodterm", 0);
            }

            //发起入职前：校验单据或候选人是否已删除，候选人的Offer环节未完成或已存在协同单据则拦截
            if(getView().getFormShowParameter().getStatus() != OperationStatus.ADDNEW && getView().getFormShowParameter() instanceof BillShowParameter){
                HRBaseServiceHelper serviceHelper=new HRBaseServiceHelper("tso_inductioninfo");
                // Reloads the row from storage instead of trusting the form copy, so a deletion
                // made elsewhere after the page opened is still caught; this assumes queryOne
                // finds a row for the id.
                DynamicObject dynamicObject=serviceHelper.queryOne(getModel().getDataEntity().getLong("id"));
                if(dynamicObject.getBoolean("isdelete")){
                    getView().showTipNotification(ResManager.loadKDString("入职协同数据不存在，请退出页面，重新创建入职协同。","InductionBtnStartIdcPlugin_0", "tsc-tso-formplugin",new Object[0]));
                    args.setCancel(true);
                    return;
                }
            }else if(getView().getFormShowParameter().getStatus()==OperationStatus.ADDNEW&&getView().getFormShowParameter() instanceof BillShowParameter){
                // With no appfile parameter the operation is cancelled silently, with no tip
                // shown.
                Object appfileId=getView().getFormShowParameter().getCustomParam("appfile");
                if(appfileId==null){
                    args.setCancel(true);
                    return;
                }
                // String.valueOf followed by parseLong accepts the parameter whether it was stored
                // as a number or as text; non-numeric text would throw NumberFormatException.
                DynamicObject appfileDy= AppFileHelper.queryOne(Long.parseLong(String.valueOf(appfileId)));
                if(HRObjectUtils.isEmpty(appfileDy)){
                    args.setCancel(true);
                    return;
                }
                if(appfileDy.getBoolean("isdelete")){
                    getView().showTipNotification(ResManager.loadKDString("候选人已删除，请刷新列表选择有效的候选人数据。","InductionBtnStartIdcPlugin_3","tsc-tso-formplugin",new Object[0]));
                    args.setCancel(true);
                    return;
                }

                // A true result means the start is blocked.
                if(validateApplyEmp()){
                    args.setCancel(true);
                    getView().showTipNotification(ResManager.loadKDString("候选人Offer环节未完成，或已存在有效的入职协同单据。","InductionBtnStartIdcPlugin_4","tsc-tso-formplugin",new Object[0]));
                    return;
                }
            }
        }else{
            return;
        }

        // These inherited checks run for every startinduction call, list views included;
        // checkStartIdcVerify must return true and checkExceedBatchMax must return false for the
        // operation to go on.
        if(!checkStartIdcVerify()){
            args.setCancel(true);
            return;
        }
        boolean isOverLimit=checkExceedBatchMax(args);
        if(isOverLimit){
            args.setCancel(true);
            return;
        }
    }
    /**
     * 候选人对应的Offer是否完成
     * @return true-不允许发起入职（Offer环节未完成或已存在入职协同）；false-允许正常启动入职
     */
    private boolean validateApplyEmp() {
        // An unset appfile reference reads as 0 and, like a missing view row below, counts as not
        // blocked, so the operation continues.
        long appfile_id=getModel().getDataEntity().getLong("appfile.id");
        if(appfile_id==0){
            return false;
        }
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("tsrsc_appfile_viewmabr");
        DynamicObject appfileDy = serviceHelper.queryOne(appfile_id);
        if(HRObjectUtils.isEmpty(appfileDy)){
            return false;
        }
        // Missing references in the view read as 0 for ids and as empty for the status string.
        // Example: letter in effect, reply accepted, no induction status gives false (allowed);
        // the same candidate with an induction status gives true (blocked).
        long offerstatus_id = appfileDy.getLong("offer.status.id");
        long offerletterdatastatus_id = appfileDy.getLong("offerletter.datastatus.id");
        long offerletterreplystatus_id = appfileDy.getLong("offerletter.replystatus.id");
        String inductionStatus = appfileDy.getString("inductioninfo.inductionstatus");
        // Starting is allowed only when there is no induction status yet and either there is no
        // offer status or the offer letter is in effect and accepted. Any other combination blocks
        // the start.
        if((offerstatus_id == 0 && HRStringUtils.isEmpty(inductionStatus))||(offerletterdatastatus_id == OfferLetterDataStatus.TAKE_EFFECT.getCode()&&offerletterreplystatus_id==OfferLetterReplyStatus.ALR_ACCEPT.getCode() && HRStringUtils.isEmpty(inductionStatus))){
            return false;
        }
        return true;
    }

    /**
     * Does nothing unless the operation succeeded and its source is a Donothing with key
     * startinduction, so failed or unrelated operations leave the form untouched.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
        super.afterDoOperation(afterDoOperationEventArgs);

        // 处理返回结果
        OperationResult operationResult = afterDoOperationEventArgs.getOperationResult();
        if(operationResult == null || !operationResult.isSuccess()){
            return;
        }
        if(!checkIsBtnStartIdc(afterDoOperationEventArgs)){
            return;
        }

        // 代码执行到此处，表示需要启动入职，代码控制流程继续往下走。
        // 1. 调用canExecute验证，生成候选人，然后根据成功个数发起入职。
        OfferVerifyResult offerVerifyResult;
        // On an editable bill the current entity goes to canExecute and is then saved, so user
        // edits and the pperiodterm default are stored before the handlers build candidate and
        // onboarding data; list views pass null and only the selected ids.
        if(isBillShowParameterAndEdit()){
            offerVerifyResult = service.canExecute(this.getSelectedOfferIdList(), this.getModel().getDataEntity());
            //先把主表数据（含入职时点）存入DB再作其他处理
            InductionFormHelper.Singleton.INSTANCE.getInstance().saveOne(getModel().getDataEntity(true));
        }else {
            offerVerifyResult = service.canExecute(this.getSelectedOfferIdList(), null);
        }
        // The handler overrides below carry the flow on from the verification outcome.
        super.afterHandleVerifyResult(offerVerifyResult, afterDoOperationEventArgs);
    }

    /**
     * 判断是否点的是btnStartInduction按钮
     * @param afterDoOperationEventArgs AfterDoOperationEventArgs
     * @return 是返回true，否则false
     */
    private boolean checkIsBtnStartIdc(AfterDoOperationEventArgs afterDoOperationEventArgs){
        // Any source that is not a Donothing returns false, even if its key is startinduction.
        Object source=afterDoOperationEventArgs.getSource();
        if(!(source instanceof Donothing)){
            return false;
        }
        Donothing donothing=(Donothing)source;
        return HRStringUtils.equals(donothing.getOperateKey(),"startinduction");
    }


    /**
     * 不满足发起入职的条件，显示结果（全部失败）
     * @param offerVerifyResult OfferVerifyResult
     */
    @Override
    protected void handleverifyresultAllfail(OfferVerifyResult offerVerifyResult) {
        List<VerifyOfferFailedInfo> verifyOfferFailedInfos = offerVerifyResult.getFailInfos();
        // Failures are grouped by reason code. Example: three failures with two distinct reasons
        // open the full result form; three failures sharing one reason show only the first entry's
        // message, as an error for INDUCTION_START_ERR_005 and as a tip otherwise.
        Map<String, List<VerifyOfferFailedInfo>> groupByInfo = verifyOfferFailedInfos.stream().collect(Collectors.groupingBy(VerifyOfferFailedInfo::getFailedReason));
        if(groupByInfo.size() > 1){
            showBosOperateResultForm(verifyOfferFailedInfos);
        }else{
            VerifyOfferFailedInfo verifyOfferFailedInfo = verifyOfferFailedInfos.get(0);
            if(OfferErrorEnum.INDUCTION_START_ERR_005.getCode().equals(verifyOfferFailedInfo.getFailedReason())){
                getView().showErrorNotification(verifyOfferFailedInfo.getFailedMsg());
            }else{
                getView().showTipNotification(verifyOfferFailedInfo.getFailedMsg());
            }
        }
    }

    @Override
    protected void handleVerifyResultPartSuccess(OfferVerifyResult offerVerifyResult) {
        // The inherited handling runs first, then candidates are created and onboarding starts for
        // the passed ids.
        super.handleVerifyResultPartSuccess(offerVerifyResult);
        insertCandidateAndStartIdcOp(offerVerifyResult);
    }

    @Override
    protected void handleVerifyResultAllSuccess(OfferVerifyResult offerVerifyResult) {
        // Same follow-up as the part-success case, once the inherited all-success handling has
        // run.
        super.handleVerifyResultAllSuccess(offerVerifyResult);
        insertCandidateAndStartIdcOp(offerVerifyResult);
    }

    /**
     * 生成候选人后发起入职。把要入职的入职协同单据(tso_inductioninfo)转换成对应的应聘档案(appfile)
     * @param offerVerifyResult offerVerifyResult
     *
     */
    private void insertCandidateAndStartIdcOp(OfferVerifyResult offerVerifyResult){
        // Any exception during candidate creation or synchronization is logged and reported, and
        // the method returns before startIdcOp, so no onboarding starts when candidate data could
        // not be produced.
        try{
            List<DynamicObject> appFileDys=new ArrayList<>(offerVerifyResult.getPassIds().size());
            // A bill contributes only the open record's appfile. A list loads the passed induction
            // records by id and collects each one's appfile. Any other view type leaves the list
            // empty and the method returns.
            if(getView().getFormShowParameter() instanceof BillShowParameter){
                appFileDys.add(getModel().getDataEntity().getDynamicObject("appfile"));
            }else if(getView().getFormShowParameter() instanceof ListShowParameter){
                QFilter qFilter=new QFilter("id", "in",offerVerifyResult.getPassIds());
                DynamicObject[] inductionInfoDys=InductionFormHelper.Singleton.INSTANCE.getInstance().loadDynamicObjectArray(new QFilter[]{qFilter});
                Arrays.stream(inductionInfoDys).forEach(inductionInfoDy->{
                    appFileDys.add(inductionInfoDy.getDynamicObject("appfile"));
                });
            }
            if(appFileDys.size() < 1 ){
                return;
            }
            appFileDys.forEach(appFileDy->{
                // The reply is cast to a primitive boolean, so a null reply throws and ends up in
                // the catch block.
                boolean isExistCandidate = (boolean)HRMServiceHelper.invokeBizService("hrmp","hcf","IHCFService","isExistCandidateByAppFileId",new Object[]{appFileDy.getLong("id")});
                if(!isExistCandidate){
                    //生成候选人主数据
                    long arfId = appFileDy.getLong("arfrsm.id");
                    Map<String,Object> candidateSyncMap= SyncHcfHelper.generateCandidateSyncVO(appFileDy, arfId);
                    if(candidateSyncMap == null){
                        // This return leaves only the current lambda call: the appfile is skipped
                        // without a candidate and the loop goes on with the next one.
                        return;
                    }
                    //调用人力云候选人的API生成候选人主数据
                    HRMServiceHelper.invokeBizService("hrmp","hcf","IHCFService","saveOrUpdateCandidate",new Object[]{candidateSyncMap});
                    //将相关附件同步到候选人的相关附件中
                    SyncHcfHelper.updateArfAttachmentToHcf(appFileDy.getLong("id"),true, arfId);
                }
            });

            // Runs once after the loop for all passed ids; on false, startIdcOp is not reached.
            // The list path in startIdcOp calls synchronizeCandidate again.
            boolean isSynchronized=InductionStartService.getInstance().synchronizeCandidate(offerVerifyResult.getPassIds());
            if(isSynchronized==false){
                getView().showErrorNotification(InductionOpMultiLangConstants.synchronizedFail());
                return;
            }
        }catch (Exception exception){
            LOGGER.error("InductionBtnStartIdcPlugin insertCandidate error",exception.getMessage());
            getView().showErrorNotification(ResManager.loadKDString("生成候选人失败。","InductionBtnStartIdcPlugin_1", "tsc-tso-formplugin",new Object[0]));
            return;
        }
        startIdcOp(offerVerifyResult);
    }

    /**
     * 启动入职处理流程
     * @param offerVerifyResult offerVerifyResult
     */
    private void startIdcOp(OfferVerifyResult offerVerifyResult){
        // Only a new bill runs the inline creation below; edited bills and list views take the
        // else branch, which delegates to the service.
        if(getView().getFormShowParameter().getStatus()==OperationStatus.ADDNEW&&getView().getFormShowParameter() instanceof BillShowParameter){
            // On an exception the handler marks the transaction for rollback and returns, so the
            // attachment save after the block is skipped.
            try(TXHandle tx= TX.required()){
                try{
                    //设置单据状态值
                    getModel().getDataEntity().set("inductionstatus", InductionStatus.INDUCTION_PROCESS.getCode());
                    getModel().getDataEntity().set("launchinderrdesc","");
                    getModel().getDataEntity().set("launchindtime",DateUtils.nowDateTime());
                    getModel().getDataEntity().set("modifytime",DateUtils.nowDateTime());

                    // The number is generated from the code rule before saveOne, so the stored
                    // record already carries it.
                    CodeRuleUtils.generateOneCodeRule("number","tso_inductioninfo",getModel().getDataEntity());
                    // 申请人取当前人
                    getModel().getDataEntity().set("applicant",TSCRequestContext.getUserId());
                    //申请日期
                    getModel().getDataEntity(true).set("applytime",DateUtils.nowDateTime());
                    //发起入职保存时，入职时点默认值为0
                    if(getModel().getDataEntity(true).get("pperiodterm") == null){
                        getModel().getDataEntity(true).set("pperiodterm", 0);
                    }

                    //构建入职消息
                    InductionCommModel inductionCommModel = getInductionCommModel();
                    //字段编辑开关
                    InductionFieldEditSwitch fieldEditSetting = InductionFieldEditSwitch.init();
                    // A recruitment scene that is already set is locked against editing; the
                    // switch is stored as JSON in displaycontrol of a tso_offerfieswit row for
                    // page tso_inductioninfo.
                    if(getModel().getDataEntity().get("recruscene")!=null){
                        fieldEditSetting.addFieldEditSetting("recruscene", OfferFieldEnableEnum.NOT_ENABLE);
                    }
                    DynamicObject fieldEditObj = BusinessDataServiceHelper.newDynamicObject("tso_offerfieswit");
                    fieldEditObj.set("pagekey", "tso_inductioninfo");
                    fieldEditObj.set("displaycontrol", JSON.toJSON(fieldEditSetting.getFieldEditSetting()));

                    //业务事件主数据判断
                    boolean hasBusinessEventObj=BusinessEventHelper.getInstance().isExists(getModel().getDataEntity().getLong("appfile.id"));
                    if(!hasBusinessEventObj){
                        DynamicObject businessEventObj=newBusinessEventObj();
                        BusinessEventHelper.getInstance().saveOne(businessEventObj);
                    }
                    //保存入职主数据
                    InductionFormHelper.Singleton.INSTANCE.getInstance().saveOne(getModel().getDataEntity(true));
                    //设置offer id
                    fieldEditObj.set("offer", getModel().getDataEntity().get("id"));
                    //保存字段编辑开关数据
                    OfferFieldEditSwitchHelper.HELPER.saveOne(fieldEditObj);
                    //调用启动入职的API
                    HomOnBrdService homOnBrdService = new HomOnBrdService();
                    // If createOnBrd throws, the handler below rolls back the writes made earlier
                    // in this transaction.
                    homOnBrdService.createOnBrd(inductionCommModel.getLaunchInductionInfo());
                    //更新Apply的inductioninfo_id
                    HRBaseServiceHelper appfileServiceHelper=new HRBaseServiceHelper("tsrsc_appfile_viewmabr");
                    QFilter appFileFilter=new QFilter("id", "=",getModel().getDataEntity().getLong("appfile.id"));
                    DynamicObject appfileDy=appfileServiceHelper.queryOne("id,inductioninfo",new QFilter[]{appFileFilter});
                    // The link is written only when the file has none, so an existing link to an
                    // earlier induction record is kept.
                    if(!HRObjectUtils.isEmpty(appfileDy) && appfileDy.getLong("inductioninfo_id")==0){
                        appfileDy.set("inductioninfo_id",getModel().getDataEntity().getLong("id"));
                        appfileServiceHelper.updateOne(appfileDy);
                    }
                }catch (Exception e){
                    LOGGER.error("InductionBtnStartIdcPlugin startIdcOp error",e);
                    getView().showErrorNotification(ResManager.loadKDString("发起入职失败。","InductionBtnStartIdcPlugin_2", "tsc-tso-formplugin",new Object[0]));
                    tx.markRollback();
                    return;
                }
            }
            //数据保存成功后再更新附件，如果数据回滚了，就不能再传附件了
            updateAttachments();
            getView().showSuccessNotification(InductionOpMultiLangConstants.successIdcStart());
            //切换为浏览状态
            getView().setStatus(OperationStatus.VIEW);
            getView().invokeOperation("refresh");
            return;
        } else{
            // updateAttachments acts only on an editable bill, so list views skip it;
            // synchronization then runs again before the launch.
            updateAttachments();
            boolean isSynchronized=InductionStartService.getInstance().synchronizeCandidate(offerVerifyResult.getPassIds());
            if(isSynchronized==false){
                getView().showErrorNotification(InductionOpMultiLangConstants.synchronizedFail());
                return;
            }
            // launchInduction returns false when the whole batch fails; partial failures from
            // verification are reported below.
            boolean isSuccess = service.launchInduction(offerVerifyResult.getPassIds());
            if(!isSuccess){ // 如果是false说明whole case fail了，仅弹出提示。
                getView().showErrorNotification(InductionOpMultiLangConstants.errorIdcStart());
                return;
            }
        }

        // Partial success shows the verification failures in the result form. Full success shows a
        // tip and switches bills to view mode. Both cases refresh.
        if(super.checkIsPartSuccess(offerVerifyResult)){
            // 因为有失败的情况，此处弹出详情。
            super.showBosOperateResultForm(offerVerifyResult.getFailInfos());
        }else{
            //显示操作成功
            getView().showSuccessNotification(InductionOpMultiLangConstants.successIdcStart());
            if(getView().getFormShowParameter() instanceof BillShowParameter){
                //切换为浏览状态
                getView().setStatus(OperationStatus.VIEW);
            }
        }
        getView().invokeOperation("refresh");
    }

    //提交后保存附件
    private void updateAttachments() {
        // Only editable bills persist the panel's temporary attachments, using the record id and
        // the form's app id, then update the record and drop this page's attachment cache entry.
        if(isBillShowParameterAndEdit()){
            AttachmentPanel panel=getView().getControl("attachmentpanelap");
            List<Map<String,Object>> attachmentData=panel.getAttachmentData();
            Map<String,Object> attachmentDataMap=new HashMap(16);
            attachmentDataMap.put("attachmentpanelap",attachmentData);
            AttachmentServiceHelper.saveTempAttachments("tso_inductioninfo", getModel().getDataEntity(true)
                    .getLong("id"), getView().getFormShowParameter().getAppId(), attachmentDataMap);
            InductionStartHelper.getInstance().updateOne(getModel().getDataEntity());
            // The cache key joins "TampAttCache" with the page id, so each open page keeps its own
            // entry.
            String cacheJsonString=getPageCache().get("TampAttCache" + getView().getPageId());
            if (!StringUtils.isEmpty(cacheJsonString)) {
                getPageCache().remove("TampAttCache" + getView().getPageId());
            }
        }

    }

    /**
     * 设置业务事件主数据
     *
     * @return DynamicObject
     */
    private DynamicObject newBusinessEventObj(){
        // The id, number and busid all take the appfile id, so the isExists lookup by appfile id
        // finds this row on later starts. servicename and method name the callback class and
        // method as plain strings.
        DynamicObject businessEventObj=BusinessDataServiceHelper.newDynamicObject("tso_businessevent");
        businessEventObj.set("id",getModel().getDataEntity().getLong("appfile.id"));
        businessEventObj.set("number",getModel().getDataEntity().getLong("appfile.id"));
        businessEventObj.set("name","start induction");
        businessEventObj.set("appid","tsrsc");
        businessEventObj.set("bustype","tsrsc");
        businessEventObj.set("servicename","kd.tsc.tso.business.domain.moka.offer.induction.MkOfferInductionService");
        businessEventObj.set("method","inductionCallback");
        businessEventObj.set("busid",getModel().getDataEntity().getLong("appfile.id"));
        businessEventObj.set("servicetype","1");
        businessEventObj.set("createtime",DateUtils.nowDateTime());
        businessEventObj.set("modifytime",DateUtils.nowDateTime());
        return businessEventObj;
    }


    /**
     * 获取入职消息通用实体
     * @return InductionCommModel
     */
    private InductionCommModel getInductionCommModel() {
        //入职消息实体
        LaunchInductionInfo launchInductionInfo = new LaunchInductionInfo();
        // The launch message carries the appfile id and a snapshot of the form's offer fields,
        // typed as LAUNCH_INDUCTION.
        launchInductionInfo.setAppfileId(getModel().getDataEntity().getLong("appfile.id"));
        launchInductionInfo.setInductionOfferDataBo(getInductionOfferDataObj());
        //入职消息通用实体
        InductionCommModel inductionCommModel = new InductionCommModel();
        inductionCommModel.setMessageType(InductionCommModel.MessageType.LAUNCH_INDUCTION.getCode());
        inductionCommModel.setLaunchInductionInfo(launchInductionInfo);
        return inductionCommModel;
    }


    /**
     * 获取入职信息对象
     * number:Offer的单据编号，offerId:Offer的id
     *
     * @return InductionOfferDataBo InductionOfferDataBo
     */
    private InductionOfferDataBo getInductionOfferDataObj(){
        InductionOfferDataBo inductionOfferDataBo = new InductionOfferDataBo();
        DynamicObject inducDy = getModel().getDataEntity();
        // placework fills both the work place and the agreed work place.
        inductionOfferDataBo.setRecrutyp(inducDy.getDynamicObject("recrutyp"));
        inductionOfferDataBo.setPeadminorg(inducDy.getDynamicObject("peadminorg"));
        inductionOfferDataBo.setPlacework(inducDy.getDynamicObject("placework"));
        inductionOfferDataBo.setAgreePlacework(inducDy.getDynamicObject("placework"));
        inductionOfferDataBo.setPostassignmode(inducDy.getString("postassignmode"));
        inductionOfferDataBo.setPeposition(inducDy.getDynamicObject("peposition"));
        inductionOfferDataBo.setPestdposition(inducDy.getDynamicObject("pestdposition"));
        inductionOfferDataBo.setPejob(inducDy.getDynamicObject("pejob"));
        inductionOfferDataBo.setJobgrade(inducDy.getDynamicObject("jobgrade"));
        inductionOfferDataBo.setJoblevel(inducDy.getDynamicObject("joblevel"));
        inductionOfferDataBo.setEmprelationtype(inducDy.getDynamicObject("emprelationtype"));
        inductionOfferDataBo.setPemploymenttime(inducDy.getDate("pemploymenttime"));
        //设置关联Offer的编号和id
        DynamicObject offer = getModel().getDataEntity(true).getDynamicObject("offer");
        if(!HRObjectUtils.isEmpty(offer)){
            DynamicObject dynamicObject = OfferServiceHelper.getInstance().queryOne("number,id",new QFilter[]{new QFilter("id","=", offer.getLong("id"))});
            if(!HRObjectUtils.isEmpty(dynamicObject)){
                inductionOfferDataBo.setNumber(dynamicObject.getString("number"));
                inductionOfferDataBo.setOfferId(dynamicObject.getLong("id"));
            }
        }
        // The period-term fields are left out only when the class is probation and the type is
        // intern; any other combination sends them. Example: probation with a non-intern type
        // sends them. emprelationtype is read only when the class is probation, so it must be set
        // in that case.
        inductionOfferDataBo.setLaborRelTypeCls(inducDy.getLong("laborreltypecls.id"));
        //当劳动关系类别为试用期且劳动关系类型为实习时，不传入职时点相关字段
        if ((inducDy.getLong("laborreltypecls.id") != TSOPreDataEnum.LABORRELRELTYPECLS_PROBATION.getId()) || (inducDy.getDynamicObject("emprelationtype").getLong("id") != TSOPreDataEnum.LABORREL_TYPE_INTERN.getId())) {
            inductionOfferDataBo.setIsHavePeriodTerm(inducDy.getString("ishaveperiodterm"));
            inductionOfferDataBo.setPperiodterm(inducDy.getInt("pperiodterm"));
            inductionOfferDataBo.setPperiodtermunit(inducDy.getString("pperiodtermunit"));
        }
        // Each supervisor row gives its fbasedataid_id; an empty collection gives an empty list.
        List<Long> pkArray = inducDy.getDynamicObjectCollection("supervisor").stream().map(dy -> {
            return dy.getLong("fbasedataid_id");
        }).collect(Collectors.toList());
        inductionOfferDataBo.setSupervisorIdList(pkArray);
        return inductionOfferDataBo;
    }

    /**
     * 判断当前是否为编辑或新增状态的单据页面
     *
     * @return boolean if true 是编辑或新增单据
     */
    private boolean isBillShowParameterAndEdit(){
        // Returns true only for a bill in EDIT or ADDNEW status; list views and bills in view mode
        // give false.
        FormShowParameter formShowParameter = this.getView().getFormShowParameter();
        if(formShowParameter instanceof BillShowParameter){
            OperationStatus status = formShowParameter.getStatus();
            if(OperationStatus.EDIT.equals(status) || OperationStatus.ADDNEW.equals(status)){
                return true;
            }
        }
        return false;
    }
}
