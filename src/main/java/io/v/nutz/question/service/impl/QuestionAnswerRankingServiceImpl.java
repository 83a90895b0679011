/*
 * Ranks users' answer scores for one question, and picks the SQL by the question's ctMode (1, 3,
 * or 2 split by whether start and end fall on one day) and its calcScoreMode (1 highest score, 2
 * last attempt, per the inline comments). Both public methods first load the Question row, because
 * every later choice reads ctMode, calcScoreMode or the timer flag from it. pageData adds optional
 * union, unit, date and keyword filters and pages the rows through listPageMap. exportXlsx runs
 * the same query shapes over every row of the question, unpaged and unfiltered, and streams an
 * XSSF workbook built with easypoi. questionService is used only for the same-day check.
 */
package io.v.nutz.question.service.impl;

import cn.afterturn.easypoi.excel.ExcelExportUtil;
import cn.afterturn.easypoi.excel.entity.ExportParams;
import cn.afterturn.easypoi.excel.entity.enmus.ExcelType;
import cn.afterturn.easypoi.excel.entity.params.ExcelExportEntity;
import cn.hutool.core.date.DateUtil;
import cn.hutool.core.util.StrUtil;

import io.v.nutz.base.page.Pagination;
import io.v.nutz.base.service.impl.BaseServiceImpl;
import io.v.nutz.modules.models.PageForm;
import io.v.nutz.question.model.Question;
import io.v.nutz.question.model.QuestionUserScore;
import io.v.nutz.question.service.QuestionAnswerRankingService;
import io.v.nutz.question.service.QuestionService;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.poi.ss.usermodel.Workbook;
import org.nutz.dao.Cnd;
import org.nutz.dao.Dao;
import org.nutz.dao.Sqls;
import org.nutz.dao.sql.Sql;
import org.nutz.ioc.loader.annotation.Inject;
import org.nutz.ioc.loader.annotation.IocBean;
import org.nutz.lang.Lang;
import org.nutz.lang.util.NutMap;

/**
 * @className : QuestionAnswerRankingServiceImpl
 * @description : 答题排行榜
 */
@IocBean(args = {"refer:dao"})
public class QuestionAnswerRankingServiceImpl extends BaseServiceImpl<QuestionUserScore> implements QuestionAnswerRankingService {

    // Injected by Nutz IoC. It is read only in the ctMode 2 branches, to test whether the
    // question's start and end times are on the same day.
    @Inject
    private QuestionService questionService;


    // The @IocBean args hand in the "dao" bean here, and BaseServiceImpl keeps it, so dao(),
    // listMap and listPageMap below all run against it.
    public QuestionAnswerRankingServiceImpl(Dao dao) {
        super(dao);
    }

    /**
     * 分页查询答题排名
     *
     * @param pageForm
     * @param qid
     * @param unionId
     * @param unitId
     * @param answerDate
     * @return
     */
    @Override
    public Pagination pageData(PageForm pageForm, String qid, String unionId, String unitId, String answerDate) {
        // The lookup is by primary key. An unknown qid returns an empty Pagination instead of
        // running any query.
        Question question = dao().fetch(Question.class, qid);
        if (Lang.isEmpty(question)) {
            return new Pagination();
        }
        // ctMode 1 gives one row per user per answer day, ordered by day, then union, then user
        // id.
        if (question.getCtMode() == 1) {
            // Cnd fills the $condition placeholder at setCondition, so WHERE, GROUP BY and ORDER
            // BY all come from the Cnd built below and not from this text.
            Sql sql = Sqls.create("SELECT\n" +
                    "\tqus.userId,\n" +
                    "\tDATE_FORMAT( qus.answerDate, '%Y-%m-%d' ) as answerDate,\n" +
                    "\tqus.score,\n" +
                    "\tqus.answerNum,\n" +
                    "\tqus.takeTime,\n" +
                    "\tu.loginname,\n" +
                    "\tu.username,\n" +
                    "\tu.sex,\n" +
                    "\tu.unitname,\n" +
                    "\tu.unionname,\n" +
                    "\tu.mobile\n" +
                    "FROM\n" +
                    "\tquestion_user_score qus\n" +
                    "\tLEFT JOIN `user` u ON u.id = qus.userId\n" +
                    "$condition\n");
            Cnd cnd = Cnd.NEW();
            cnd.and("qus.questionId", "=", qid);
            // andEX drops the clause when the value is null or empty, so a blank unionId, unitId
            // or answerDate widens the ranking instead of matching nothing.
            cnd.andEX("u.unionid", "=", unionId);
            cnd.andEX("u.unitid", "=", unitId);
            cnd.andEX("qus.answerDate", "=", answerDate);
            //关键字查询
            if (StrUtil.isNotBlank(pageForm.getSearchKeyword())) {
                // The keyword is wrapped as %keyword% and matched against loginname or username.
                // Cnd.exps keeps the OR grouped, so it still ANDs with the question filter.
                cnd.and(Cnd.exps("u.loginname", "like", "%" + pageForm.getSearchKeyword() + "%").or("u.username", "like", "%" + pageForm.getSearchKeyword() + "%"));
            }
            //分组，按天和人分组
            cnd.groupBy("qus.answerDate", "qus.userId");
            //排序
            cnd.asc("qus.answerDate").asc("u.unionid").asc("u.id");
            //计分方式 1：最高分；2：最后一次
            if (question.getCalcScoreMode() == 1) {
                //最高分
                cnd.and("qus.score", "in", Sqls.create("select max(score) from question_user_score where userId = qus.userId and questionId = qus.questionId and answerDate = qus.answerDate"));
            } else if (question.getCalcScoreMode() == 2) {
                //最后一次
                cnd.and("qus.answerNum", "in", Sqls.create("select max(answerNum) from question_user_score where userId = qus.userId and questionId = qus.questionId and answerDate = qus.answerDate"));
            }
            // The score filter above is added after groupBy and asc, but Cnd still places it in
            // WHERE, so it removes rows before grouping. Example: one user answers three times on
            // one day and scores 60, 90, 80. Mode 1 keeps only the 90 row. Mode 2 keeps only
            // answerNum 3, so the score is 80. Any other mode adds no filter, and the grouped row
            // is then one of all attempts.
            sql.setCondition(cnd);
            // Pages by pageNumber and pageSize and returns the rows as NutMap keyed by the
            // selected column aliases.
            return listPageMap(pageForm.getPageNumber(), pageForm.getPageSize(), sql);
        }
        // ctMode 2 has two query shapes, chosen by whether the question's start and end times fall
        // on one day.
        if (question.getCtMode() == 2) {
            //同一天组合信息
            if (questionService.isSameDay(question.getStartTime(), question.getEndTime())) {
                // The same-day query ignores calcScoreMode. Per user and day it sums every
                // attempt's score and lists attempts as answerNum(score) in answerNum order.
                // Example: attempts 1 scoring 60 and 2 scoring 80 give everyRandomScore "1(60),
                // 2(80)" and score 140.
                Sql sql = Sqls.create("SELECT\n" +
                        "\tGROUP_CONCAT( qus.answerNum, '(', qus.score, ')' ORDER BY qus.answerNum SEPARATOR ', ' ) AS everyRandomScore,\n" +
                        "\tsum( score ) AS score,\n" +
                        "\tqus.userId,\n" +
                        "\tqus.takeTime,\n" +
                        "\tDATE_FORMAT( qus.answerDate, '%Y-%m-%d' ) AS answerDate,\n" +
                        "\tu.loginname,\n" +
                        "\tu.username,\n" +
                        "\tu.sex,\n" +
                        "\tu.unitname,\n" +
                        "\tu.unionname,\n" +
                        "\tu.mobile,\n" +
                        "\tq.ctMode,\n" +
                        "\tq.calcScoreMode\n" +
                        "FROM\n" +
                        "\t`question_user_score` qus\n" +
                        "\tLEFT JOIN `user` u ON u.id = qus.userId\n" +
                        "\tLEFT JOIN question q ON q.qid = qus.questionId\n" +
                        "$condition\n");

                Cnd cnd = Cnd.NEW();
                cnd.and("qus.questionId", "=", qid);
                cnd.andEX("u.unionid", "=", unionId);
                cnd.andEX("u.unitid", "=", unitId);
                // Because the rows are grouped by answerDate, an answerDate filter narrows the
                // ranking to that day's combined totals.
                cnd.andEX("qus.answerDate", "=", answerDate);
                //关键字查询
                if (StrUtil.isNotBlank(pageForm.getSearchKeyword())) {
                    cnd.and(Cnd.exps("u.loginname", "like", "%" + pageForm.getSearchKeyword() + "%").or("u.username", "like", "%" + pageForm.getSearchKeyword() + "%"));
                }
                //分组，按天和人分组
                cnd.groupBy("qus.answerDate", "qus.userId");
                //排序
                cnd.asc("qus.answerDate").asc("u.unionid").asc("u.id");
                // No score filter is added in this branch, so every attempt on the day counts
                // toward the sum and the concatenated list.
                sql.setCondition(cnd);
                return listPageMap(pageForm.getPageNumber(), pageForm.getPageSize(), sql);
            } else {//不同天组合信息
                // The different-days query returns two candidate scores per user and day:
                // lastAnswerNumScore, the score of the row whose answerNum equals the group's max
                // answerNum, and maxAnswerScore, the score equal to the group's max score. The
                // plain qus.score column is later overwritten with one of them.
                Sql sql = Sqls.create("SELECT\n" +
                        "\t(\n" +
                        "\tSELECT\n" +
                        "\t\tscore \n" +
                        "\tFROM\n" +
                        "\t\tquestion_user_score \n" +
                        "\tWHERE\n" +
                        "\t\tuserId = qus.userId \n" +
                        "\t\tAND answerDate = qus.answerDate \n" +
                        "\t\tAND answerNum = max( qus.answerNum ) \n" +
                        "\t\tAND questionId = qus.questionId\n" +
                        "\t) as lastAnswerNumScore,\n" +
                        "\t(\n" +
                        "\tSELECT\n" +
                        "\t\tscore \n" +
                        "\tFROM\n" +
                        "\t\tquestion_user_score \n" +
                        "\tWHERE\n" +
                        "\t\tuserId = qus.userId \n" +
                        "\t\tAND answerDate = qus.answerDate \n" +
                        "\t\tAND score = max( qus.score ) \n" +
                        "\t\tAND questionId = qus.questionId LIMIT 1\n" +
                        "\t) as maxAnswerScore,\n" +
                        "\tqus.userId,\n" +
                        "\tDATE_FORMAT( qus.answerDate, '%Y-%m-%d' ) AS answerDate,\n" +
                        "\tqus.answerNum,\n" +
                        "\tqus.takeTime,\n" +
                        "\tmax( qus.answerNum ),\n" +
                        "\tmin( qus.answerNum ),\n" +
                        "\tqus.score,\n" +
                        "\tu.loginname,\n" +
                        "\tu.username,\n" +
                        "\tu.sex,\n" +
                        "\tu.unitname,\n" +
                        "\tu.unionname,\n" +
                        "\tu.mobile,\n" +
                        "\tq.ctMode,\n" +
                        "\tq.calcScoreMode\n" +
                        "FROM\n" +
                        "\t`question_user_score` qus\n" +
                        "\tLEFT JOIN `user` u ON u.id = qus.userId\n" +
                        "\tLEFT JOIN question q ON q.qid = qus.questionId\n" +
                        "$condition\n");
                Cnd cnd = Cnd.NEW();
                cnd.and("qus.questionId", "=", qid);
                cnd.andEX("u.unionid", "=", unionId);
                cnd.andEX("u.unitid", "=", unitId);
                cnd.andEX("qus.answerDate", "=", answerDate);
                //关键字查询
                if (StrUtil.isNotBlank(pageForm.getSearchKeyword())) {
                    cnd.and(Cnd.exps("u.loginname", "like", "%" + pageForm.getSearchKeyword() + "%").or("u.username", "like", "%" + pageForm.getSearchKeyword() + "%"));
                }
                //分组，按天和人分组
                cnd.groupBy("qus.answerDate", "qus.userId");
                //排序
                cnd.asc("qus.answerDate").asc("u.unionid").asc("u.id");
                sql.setCondition(cnd);
                // Only the requested page is fetched, so the loop below rewrites score on this
                // page's rows alone.
                Pagination pagination = listPageMap(pageForm.getPageNumber(), pageForm.getPageSize(), sql);
                List<NutMap> list = pagination.getList();
                // Mode 1 takes maxAnswerScore, and any other mode, 2 included, takes
                // lastAnswerNumScore. Example: attempts 1 scoring 90 and 2 scoring 70 give score
                // 90 in mode 1 and 70 in mode 2.
                for (NutMap map : list) {
                    //设置最终分数
                    map.put("score", map.getInt(question.getCalcScoreMode() == 1 ? "maxAnswerScore" : "lastAnswerNumScore"));
                }
                // The NutMap rows were changed in place, so the returned page carries the chosen
                // final score under "score".
                return pagination;
            }
        }
        // ctMode 3 uses the same per-user, per-day query and score filter as ctMode 1.
        if (question.getCtMode() == 3) {
            Sql sql = Sqls.create("SELECT\n" +
                    "\tqus.userId,\n" +
                    "\tDATE_FORMAT( qus.answerDate, '%Y-%m-%d' ) as answerDate,\n" +
                    "\tqus.score,\n" +
                    "\tqus.answerNum,\n" +
                    "\tqus.takeTime,\n" +
                    "\tu.loginname,\n" +
                    "\tu.username,\n" +
                    "\tu.sex,\n" +
                    "\tu.unitname,\n" +
                    "\tu.unionname,\n" +
                    "\tu.mobile\n" +
                    "FROM\n" +
                    "\tquestion_user_score qus\n" +
                    "\tLEFT JOIN `user` u ON u.id = qus.userId\n" +
                    "$condition\n");
            Cnd cnd = Cnd.NEW();
            cnd.and("qus.questionId", "=", qid);
            cnd.andEX("u.unionid", "=", unionId);
            cnd.andEX("u.unitid", "=", unitId);
            cnd.andEX("qus.answerDate", "=", answerDate);
            //关键字查询
            if (StrUtil.isNotBlank(pageForm.getSearchKeyword())) {
                cnd.and(Cnd.exps("u.loginname", "like", "%" + pageForm.getSearchKeyword() + "%").or("u.username", "like", "%" + pageForm.getSearchKeyword() + "%"));
            }
            //分组，按天和人分组
            cnd.groupBy("qus.answerDate", "qus.userId");
            //排序
            cnd.asc("qus.answerDate").asc("u.unionid").asc("u.id");
            //计分方式 1：最高分；2：最后一次
            if (question.getCalcScoreMode() == 1) {
                //最高分
                cnd.and("qus.score", "in", Sqls.create("select max(score) from question_user_score where userId = qus.userId and questionId = qus.questionId and answerDate = qus.answerDate"));
            } else if (question.getCalcScoreMode() == 2) {
                //最后一次
                cnd.and("qus.answerNum", "in", Sqls.create("select max(answerNum) from question_user_score where userId = qus.userId and questionId = qus.questionId and answerDate = qus.answerDate"));
            }
            sql.setCondition(cnd);
            return listPageMap(pageForm.getPageNumber(), pageForm.getPageSize(), sql);
        }
        // A ctMode other than 1, 2 or 3 returns an empty page.
        return new Pagination();
    }

    // Writes every ranking row of the question, with no paging and no filters, into os. This
    // method closes neither os nor the workbook, so the caller owns the stream.
    @Override
    public void exportXlsx(String questionId, OutputStream os) throws IOException {
        Question question = dao().fetch(Question.class, questionId);
        if (question.getCtMode() == 1) {
            Sql sql = Sqls.create("SELECT\n" +
                    "\tqus.userId,\n" +
                    "\tDATE_FORMAT( qus.answerDate, '%Y-%m-%d' ) as answerDate,\n" +
                    "\tqus.score,\n" +
                    "\tqus.answerNum,\n" +
                    "\tqus.takeTime,\n" +
                    "\tu.loginname,\n" +
                    "\tu.username,\n" +
                    "\tu.sex,\n" +
                    "\tu.unitname,\n" +
                    "\tu.unionname,\n" +
                    "\tu.mobile\n" +
                    "FROM\n" +
                    "\tquestion_user_score qus\n" +
                    "\tLEFT JOIN `user` u ON u.id = qus.userId\n" +
                    "$condition\n");
            // ctMode 1 export groups by userId only. This gives one row per user across the whole
            // question, not one per day.
            Cnd cnd = Cnd.NEW();
            cnd.and("qus.questionId", "=", questionId);
            cnd.groupBy("qus.userId");
            cnd.asc("qus.answerDate").asc("u.unionid").asc("u.id");
            //计分方式 1：最高分；2：最后一次
            if (question.getCalcScoreMode() == 1) {
                //最高分
                cnd.and("qus.score", "in", Sqls.create("select max(score) from question_user_score where userId = qus.userId and questionId = qus.questionId"));
            } else if (question.getCalcScoreMode() == 2) {
                //最后一次
                cnd.and("qus.answerNum", "in", Sqls.create("select max(answerNum) from question_user_score where userId = qus.userId and questionId = qus.questionId"));
            }
            sql.setCondition(cnd);
            // listMap returns all matching rows at once, unpaged.
            List<NutMap> list = listMap(sql);
            // Each column takes a header text, the NutMap key it reads, and a width of 20. The
            // order of the add calls sets the column order in the sheet.
            List<ExcelExportEntity> exportEntities = new ArrayList<>();
            exportEntities.add(new ExcelExportEntity("工号", "loginname", 20));
            exportEntities.add(new ExcelExportEntity("姓名", "username", 20));
            exportEntities.add(new ExcelExportEntity("性别", "sex", 20));
            exportEntities.add(new ExcelExportEntity("所属单位", "unitname", 20));
            exportEntities.add(new ExcelExportEntity("所属工会", "unionname", 20));
            exportEntities.add(new ExcelExportEntity("联系方式", "mobile", 20));
            exportEntities.add(new ExcelExportEntity("分数", "score", 20));
            exportEntities.add(new ExcelExportEntity("答题日期", "answerDate", 20));
            ExportParams exportParams = new ExportParams();
            // XSSF produces the .xlsx format, which matches the method name.
            exportParams.setType(ExcelType.XSSF);
            Workbook workbook = ExcelExportUtil.exportExcel(exportParams, exportEntities, list);
            workbook.write(os);
        } else if (question.getCtMode() == 2) {
            //同一天组合信息
            if (questionService.isSameDay(question.getStartTime(), question.getEndTime())) {
                // Same-day ctMode 2 export sums all attempts per user and day, as in pageData. Its
                // sheet shows the per-attempt list instead of an answer date column.
                Sql sql = Sqls.create("SELECT\n" +
                        "\tGROUP_CONCAT( qus.answerNum, '(', qus.score, ')' ORDER BY qus.answerNum SEPARATOR ', ' ) AS everyRandomScore,\n" +
                        "\tsum( score ) AS score,\n" +
                        "\tqus.userId,\n" +
                        "\tqus.takeTime,\n" +
                        "\tDATE_FORMAT( qus.answerDate, '%Y-%m-%d' ) AS answerDate,\n" +
                        "\tu.loginname,\n" +
                        "\tu.username,\n" +
                        "\tu.sex,\n" +
                        "\tu.unitname,\n" +
                        "\tu.unionname,\n" +
                        "\tu.mobile,\n" +
                        "\tq.ctMode,\n" +
                        "\tq.calcScoreMode\n" +
                        "FROM\n" +
                        "\t`question_user_score` qus\n" +
                        "\tLEFT JOIN `user` u ON u.id = qus.userId\n" +
                        "\tLEFT JOIN question q ON q.qid = qus.questionId\n" +
                        "$condition\n");

                Cnd cnd = Cnd.NEW();
                cnd.and("qus.questionId", "=", questionId);
                //分组，按天和人分组
                cnd.groupBy("qus.answerDate", "qus.userId");
                //排序
                cnd.asc("qus.answerDate").asc("u.unionid").asc("u.id");
                sql.setCondition(cnd);
                List<NutMap> list = listMap(sql);
                List<ExcelExportEntity> exportEntities = new ArrayList<>();
                exportEntities.add(new ExcelExportEntity("工号", "loginname", 20));
                exportEntities.add(new ExcelExportEntity("姓名", "username", 20));
                exportEntities.add(new ExcelExportEntity("性别", "sex", 20));
                exportEntities.add(new ExcelExportEntity("所属单位", "unitname", 20));
                exportEntities.add(new ExcelExportEntity("所属工会", "unionname", 20));
                exportEntities.add(new ExcelExportEntity("联系方式", "mobile", 20));
                exportEntities.add(new ExcelExportEntity("分数", "score", 20));
                // everyRandomScore holds the answerNum(score) list built by GROUP_CONCAT, for
                // example "1(60), 2(80)".
                exportEntities.add(new ExcelExportEntity("每轮分数", "everyRandomScore", 20));
                ExportParams exportParams = new ExportParams();
                exportParams.setType(ExcelType.XSSF);
                Workbook workbook = ExcelExportUtil.exportExcel(exportParams, exportEntities, list);
                workbook.write(os);
            } else {//不同天组合信息
                // Different-days ctMode 2 export keeps one row per user and day. Its final score
                // is chosen in the loop below.
                Sql sql = Sqls.create("SELECT\n" +
                        "\t(\n" +
                        "\tSELECT\n" +
                        "\t\tscore \n" +
                        "\tFROM\n" +
                        "\t\tquestion_user_score \n" +
                        "\tWHERE\n" +
                        "\t\tuserId = qus.userId \n" +
                        "\t\tAND answerDate = qus.answerDate \n" +
                        "\t\tAND answerNum = max( qus.answerNum ) \n" +
                        "\t\tAND questionId = qus.questionId\n" +
                        "\t) as lastAnswerNumScore,\n" +
                        "\t(\n" +
                        "\tSELECT\n" +
                        "\t\tscore \n" +
                        "\tFROM\n" +
                        "\t\tquestion_user_score \n" +
                        "\tWHERE\n" +
                        "\t\tuserId = qus.userId \n" +
                        "\t\tAND answerDate = qus.answerDate \n" +
                        "\t\tAND score = max( qus.score ) \n" +
                        "\t\tAND questionId = qus.questionId LIMIT 1\n" +
                        "\t) as maxAnswerScore,\n" +
                        "\tqus.userId,\n" +
                        "\tDATE_FORMAT( qus.answerDate, '%Y-%m-%d' ) AS answerDate,\n" +
                        "\tqus.answerNum,\n" +
                        "\tqus.takeTime,\n" +
                        "\tmax( qus.answerNum ),\n" +
                        "\tmin( qus.answerNum ),\n" +
                        "\tqus.score,\n" +
                        "\tu.loginname,\n" +
                        "\tu.username,\n" +
                        "\tu.sex,\n" +
                        "\tu.unitname,\n" +
                        "\tu.unionname,\n" +
                        "\tu.mobile,\n" +
                        "\tq.ctMode,\n" +
                        "\tq.calcScoreMode\n" +
                        "FROM\n" +
                        "\t`question_user_score` qus\n" +
                        "\tLEFT JOIN `user` u ON u.id = qus.userId\n" +
                        "\tLEFT JOIN question q ON q.qid = qus.questionId\n" +
                        "$condition\n");
                Cnd cnd = Cnd.NEW();
                cnd.and("qus.questionId", "=", questionId);
                //分组，按天和人分组
                cnd.groupBy("qus.answerDate", "qus.userId");
                //排序
                cnd.asc("qus.answerDate").asc("u.unionid").asc("u.id");
                sql.setCondition(cnd);
                List<NutMap> list = listMap(sql);
                // Mode 1 copies maxAnswerScore into score, and every other mode copies
                // lastAnswerNumScore. The "分数" column then shows the chosen value.
                for (NutMap map : list) {
                    //设置最终分数
                    map.put("score", map.getInt(question.getCalcScoreMode() == 1 ? "maxAnswerScore" : "lastAnswerNumScore"));
                }
                List<ExcelExportEntity> exportEntities = new ArrayList<>();
                exportEntities.add(new ExcelExportEntity("工号", "loginname", 20));
                exportEntities.add(new ExcelExportEntity("姓名", "username", 20));
                exportEntities.add(new ExcelExportEntity("性别", "sex", 20));
                exportEntities.add(new ExcelExportEntity("所属单位", "unitname", 20));
                exportEntities.add(new ExcelExportEntity("所属工会", "unionname", 20));
                exportEntities.add(new ExcelExportEntity("联系方式", "mobile", 20));
                exportEntities.add(new ExcelExportEntity("分数", "score", 20));
                exportEntities.add(new ExcelExportEntity("答题日期", "answerDate", 20));
                ExportParams exportParams = new ExportParams();
                exportParams.setType(ExcelType.XSSF);
                Workbook workbook = ExcelExportUtil.exportExcel(exportParams, exportEntities, list);
                workbook.write(os);
            }
        } else if (question.getCtMode() == 3) {
            // ctMode 3 export also selects createdAt, which replaces answerDate before the sheet
            // is written.
            Sql sql = Sqls.create("SELECT\n" +
                    "\tqus.userId,\n" +
                    "\tqus.createdAt,\n" +
                    "\tDATE_FORMAT( qus.answerDate, '%Y-%m-%d' ) as answerDate,\n" +
                    "\tqus.score,\n" +
                    "\tqus.takeTime,\n" +
                    "\tqus.answerNum,\n" +
                    "\tu.loginname,\n" +
                    "\tu.username,\n" +
                    "\tu.sex,\n" +
                    "\tu.unitname,\n" +
                    "\tu.unionname,\n" +
                    "\tu.mobile\n" +
                    "FROM\n" +
                    "\tquestion_user_score qus\n" +
                    "\tLEFT JOIN `user` u ON u.id = qus.userId\n" +
                    "$condition\n");
            Cnd cnd = Cnd.NEW();
            cnd.and("qus.questionId", "=", questionId);
            // As in ctMode 1 export, grouping is by user only, and the score subqueries below
            // ignore the day.
            cnd.groupBy("qus.userId");
            cnd.asc("qus.answerDate").asc("u.unionid").asc("u.id");
            //计分方式 1：最高分；2：最后一次
            if (question.getCalcScoreMode() == 1) {
                //最高分
                cnd.and("qus.score", "in", Sqls.create("select max(score) from question_user_score where userId = qus.userId and questionId = qus.questionId"));
            } else if (question.getCalcScoreMode() == 2) {
                //最后一次
                cnd.and("qus.answerNum", "in", Sqls.create("select max(answerNum) from question_user_score where userId = qus.userId and questionId = qus.questionId"));
            }
            sql.setCondition(cnd);
            List<NutMap> list = listMap(sql);
            // createdAt is read as epoch milliseconds, because it is passed to new Date(long).
            // Example: it is written as "2020-01-02 08:30:00"-style text with seconds, instead of
            // the date-only value the query produced.
            list.forEach((item) -> {
                long createdAt = item.getLong("createdAt");
                //答题日期改用提交时间
                String format = DateUtil.format(new Date(createdAt), "yyyy-MM-dd HH:mm:ss");
                item.put("answerDate", format);
            });
            // 导出列
            List<ExcelExportEntity> exportEntities = new ArrayList<>();
            exportEntities.add(new ExcelExportEntity("工号", "loginname", 20));
            exportEntities.add(new ExcelExportEntity("姓名", "username", 20));
            exportEntities.add(new ExcelExportEntity("性别", "sex", 20));
            exportEntities.add(new ExcelExportEntity("所属单位", "unitname", 20));
            exportEntities.add(new ExcelExportEntity("所属工会", "unionname", 20));
            exportEntities.add(new ExcelExportEntity("联系方式", "mobile", 20));
            exportEntities.add(new ExcelExportEntity("分数", "score", 20));
            exportEntities.add(new ExcelExportEntity("答题日期", "answerDate", 20));
            // The time-taken column is added only when the question has its timer enabled, but the
            // conversion below runs either way.
            if (question.getEnableTimer()) {
                exportEntities.add(new ExcelExportEntity("答题用时", "takeTime", 20));
            }
            // Turns takeTime seconds into HH:mm:ss text through hutool, and a missing value counts
            // as 0. Example: 3725 becomes "01:02:05", and a missing value becomes "00:00:00".
            for (NutMap m : list) {
                //将时间转换成'时分秒'格式
                int time = m.getInt("takeTime", 0);
                String str = DateUtil.secondToTime(time);
                m.put("takeTime", str);
            }
            // The same XSSF settings as the other branches. A ctMode other than 1, 2 or 3 writes
            // nothing to os.
            ExportParams exportParams = new ExportParams();
            exportParams.setType(ExcelType.XSSF);
            Workbook workbook = ExcelExportUtil.exportExcel(exportParams, exportEntities, list);
            workbook.write(os);
        }
    }


}
