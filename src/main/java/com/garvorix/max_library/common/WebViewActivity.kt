/*
 * Shows one page of HTML inside an activity, taken either from a remote address or from an HTML
 * string carried in the launch. The companion's open starts the screen with a title and content,
 * and the companion also holds two fixed HTML documents that can be passed as that content.
 * initData copies the "title", "content" and "loadUrl" extras into the three fields, wires the
 * close icon, puts the title in the header, configures the WebView, and only then starts loading.
 * A non-empty loadUrl always takes priority; otherwise content is rendered directly as inline
 * HTML, so the three fields together decide what appears.
 */
package com.garvorix.max_library.common

import android.annotation.SuppressLint
import android.os.Bundle
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebViewClient
import com.garvorix.max_library.R
import com.garvorix.max_library.base.BaseActivity
import com.garvorix.max_library.common.route.StartUtlis
import kotlinx.android.synthetic.main.activity_web_view.*

class WebViewActivity: BaseActivity<WebViewActivityP>() {

    // Companion members belong to the class rather than to an instance, so open can be called
    // without an activity and the two HTML strings exist only once per process. Each string is
    // built by joining constant literals with +, starting from "", and is a plain HTML fragment
    // with no html or body element, meant to be handed to open as content and rendered by initData
    // through loadDataWithBaseURL. The first is a run of p blocks separated by "\n" with HTML
    // entities such as &ldquo; and &nbsp;; the second is a single long line whose spans carry
    // inline styles, ending in a hidden span and a br.
    companion object{
        /**
         * The keys "title" and "content" must match, character for character and case included,
         * the keys that initData reads with getStringExtra. Renaming a key on only one side leaves
         * the header or the page blank, with no error raised. This call supplies no "loadUrl"
         * value. A screen started only through open therefore finds loadUrl missing, and initData
         * takes the inline-HTML branch. Showing a remote page needs a launch that also sets
         * "loadUrl". Both arguments are non-null Strings here, so a null title or content reaches
         * the activity only through some other launch path.
         */
        fun open(title:String,content:String){
            // The chain targets this activity class and attaches both strings before navigation()
            // is called at its end. Any further value the screen should read, such as "loadUrl",
            // would have to be added inside the chain before that final call.
            StartUtlis.build(WebViewActivity::class.java)
                .putString("title",title)
                .putString("content",content)
                .navigation()
        }
        //隐私政策
        val yinsiZhengCe = "" +
                "<p><strong>提示条款</strong></p>\n" +
                "<p>您的信任对我们非常重要，我们深知个人信息对您的重要性，我们将按法律法规要求，采取相应安全保护措施，尽力保护您的个人信息安全可控。鉴于此，星帆云集团下的星帆云品牌服务提供者（简称&ldquo;我们&rdquo;或&ldquo;星帆云&rdquo;）制定本《用户隐私政策》（下称&ldquo;本政策 /本隐私权政策&rdquo;）并提醒您:</p>\n" +
                "<p><strong><strong>本政策适用于</strong></strong><strong><strong>星帆云</strong></strong><strong><strong>提供的所有产品和服务。我们有可能根据未来信息处理情境的变化更新或修改本政策，在使用</strong></strong><strong><strong>星帆云</strong></strong><strong><strong>各项产品或服务前，请您务必仔细阅读并透彻理解本政策，在确认充分理解并同意后使用相关产品或服务。一旦您开始使用</strong></strong><strong><strong>星帆云</strong></strong><strong><strong>各项产品或服务，即表示您已理解并同意本政策。如对本政策内容存在任何疑问，意见或建议，您可通过</strong></strong><strong><strong>星帆云</strong></strong><strong><strong>客服热线（</strong></strong><strong><strong>400-000-0000</strong></strong><strong><strong>）与我们联系。</strong></strong></p>\n" +
                "<p>在使用星帆云各项产品或服务前，请您务必仔细阅读并透彻理解本政策，特别是以粗体/粗体下划线标识的条款，您应重点阅读，在确认充分理解并同意后再开始使用。如对本政策内容有任何疑问、意见或建议， 您可通过星帆云客服热线（400-000-0000）与我们联系。</p>\n" +
                "<p><strong><strong>第一部分 定义</strong></strong></p>\n" +
                "<p>星帆云：指星帆云平台客户端。</p>\n" +
                "<p>星帆云服务提供者：指星帆云的互联网信息及软件技术服务提供者星帆云集团。</p>\n" +
                "<p><strong><strong>个人信息：指以电子或者其他方式记录的能够单独或者与其他信息结合识别特定自然人身份或者反映特定自然人活动情况的各种信息。</strong></strong></p>\n" +
                "<p><strong><strong>个人敏感信息：指包括身份证件号码、个人生物识别信息、银行账号、财产信息、行踪轨迹、交易信息、14岁以下（含）儿童信息等的个人信息（我们将在本隐私权政策中对具体个人敏感信息以粗体进行显著标识）。</strong></strong></p>\n" +
                "<p><strong><strong>个人信息删除：指在实现日常业务功能所涉及的系统中去除个人信息的行为，使其保持不可被检索、访问的状态。</strong></strong></p>\n" +
                "<p><strong><strong>第二部分 隐私权政策</strong></strong></p>\n" +
                "<p>本隐私权政策部分将帮助您了解以下内容：</p>\n" +
                "<p><strong><strong>一、我们如何收集和使用您的信息</strong></strong></p>\n" +
                "<p><strong><strong>二、我们如何使用Cookie和同类技术</strong></strong></p>\n" +
                "<p><strong><strong>三、我们如何共享、转让、公开披露您的信息</strong></strong></p>\n" +
                "<p><strong><strong>四、我们如何保护您的信息</strong></strong></p>\n" +
                "<p><strong><strong>五、您如何管理您的信息</strong></strong></p>\n" +
                "<p><strong><strong>六、我们如何处理未成年人的信息</strong></strong></p>\n" +
                "<p><strong><strong>七、您的信息如何在全球范围转移</strong></strong></p>\n" +
                "<p><strong><strong>八、本隐私权政策如何更新</strong></strong></p>\n" +
                "<p><strong><strong>九、如何联系我们</strong></strong></p>\n" +
                "<p><strong><strong>一、 我们如何收集和使用您的信息</strong></strong></p>\n" +
                "<p>在您使用我们的产品及/或服务时，我们需要/可能需要收集和使用的您的个人信息包括如下两种：</p>\n" +
                "<p><strong><strong>1、为实现向您提供我们产品及/或服务的基本功能，您须授权我们收集、使用的必要的信息。如您拒绝提供相应信息，您将无法正常使用我们的产品及/或服务；</strong></strong></p>\n" +
                "<p><strong><strong>2、为实现向您提供我们产品及/或服务的附加功能，您可选择授权我们收集、使用的信息。如您拒绝提供，您将无法正常使用相关附加功能或无法达到我们拟达到的功能效果，但并不会影响您正常使用我们产品及/或服务的基本功能。</strong></strong></p>\n" +
                "<p>您理解并同意：</p>\n" +
                "<p>1、我们致力于打造多样的产品和服务以满足您的需求。因我们向您提供的产品和服务种类众多，且不同用户选择使用的具体产品/服务范围存在差异，相应的，基本/附加功能及收集使用的个人信息类型、范围等会有所区别，请以具体的产品/服务功能为准；</p>\n" +
                "<p>2、为给您带来更好的产品和服务体验，我们在持续努力改进我们的技术，随之我们可能会不时推出新的或优化后的功能，可能需要收集、使用新的个人信息或变更个人信息使用目的或方式。对此，我们将通过更新本政策、弹窗、页面提示等方式另行向您说明对应信息的收集目的、范围及使用方式，并为您提供自主选择同意的方式，且在征得您明示同意后收集、使用。在此过程中，如果您有任何疑问、意见或建议的，您可通过星帆云客服热线（400-000-0000）与我们联系，我们会尽快为您作出解答。</p>\n" +
                "<p>我们会为实现本政策下述的各项功能，收集和使用您的个人信息：</p>\n" +
                "<p><strong><strong>（一） 帮助您成为我们的用户</strong></strong></p>\n" +
                "<p>1、基础用户服务</p>\n" +
                "<p>我们通过星帆云平台账户为您提供基础用户服务。为注册成为用户并使用我们的用户服务，您需要提供手机号码、拟使用的会员名和密码用于创建星帆云平台账户。</p>\n" +
                "<p>对于需要通过星帆云平台账户才能使用的服务，我们可能会根据您提供的上述信息校验您的会员身份，确保我们是在为您本人提供服务。</p>\n" +
                "<p><strong><strong>（二） 为您提供商品或服务信息展示，商品购买支付</strong></strong></p>\n" +
                "<p>在您使用我们服务过程中，为识别账号异常状态、了解产品适配性、向您提供更契合您需求的页面展示和搜索结果，我们可能会自动收集您的使用情况并存储为网络日志信息，包括：</p>\n" +
                "<p>设备信息：我们会根据您在软件安装及/或使用中的具体操作，接收并记录您所使用的设备相关信息（包括设备型号、操作系统版本、设备设置、唯一设备标识符、设备环境等软硬件特征信息）、设备所在位置相关信息（包括您授权的GPS位置以及WLAN接入点、蓝牙和基站等传感器信息）。</p>\n" +
                "<p>服务日志信息：当您使用我们的网站或客户端提供的产品或服务时，我们会自动收集您对我们服务的详细使用情况，作为服务日志保存，包括浏览、点击查看、搜索查询、收藏、交易、售后、关注分享信息、发布信息，以及IP地址、浏览器类型、电信运营商、访问日期和时间。</p>\n" +
                "<p>请注意，单独的设备信息、服务日志信息是无法识别特定自然人身份的信息。如果我们将这类非个人信息与其他信息结合用于识别特定自然人身份，或者将其与个人信息结合使用，则在结合使用期间，这类非个人信息将被视为个人信息，除取得您授权或法律法规另有规定外，我们会将这类信息做匿名化、去标识化处理。</p>\n" +
                "<p>此外，我们也会为了不断改进和优化上述的功能来使用您的上述信息。</p>\n" +
                "<p><strong><strong>关于商品支付，您选择第三方支付和充值，该第三方将会搜集您的支付信息，该信息的收集、使用、存储和分享都遵守第三方的隐私声明或政策，请您注意查看。</strong></strong></p>\n" +
                "<p><strong><strong>（三） 为您提供分享功能</strong></strong></p>\n" +
                "<p>在您浏览我们网站或客户端的过程中，您可以选择对感兴趣的商品及/或服务进行分享，在您使用上述功能的过程中，我们会收集包括您的分享的记录、分享历史在内的服务日志信息用于实现上述功能及其他我们明确告知的目的。</p>\n" +
                "<p><strong><strong>（四） 客服、争议处理以及建议举报</strong></strong></p>\n" +
                "<p>当您与我们联系或提出售中售后、争议纠纷处理申请时，为了保障您的账户及系统安全，我们需要您提供必要的个人信息以核验您的身份。</p>\n" +
                "<p>为便于与您联系、尽快帮助您解决问题或记录相关问题的处理方案及结果，我们可能会保存您与我们的通信/通话记录及相关内容（包括账号信息、订单信息、您为了证明相关事实提供的其他信息，或您留下的联系方式信息），如果您针对具体订单进行咨询、投诉或提供建议的，我们会使用您的账号信息和订单信息。</p>\n" +
                "<p><strong><strong>app内部也提供了建议反馈举报入口，用户有不满意的可以反馈给公司，公司在收到反馈的3个工作日内会处理。</strong></strong></p>\n" +
                "<p><strong><strong>（五） 为您提供评论、问答等信息公开评论提问功能</strong></strong></p>\n" +
                "<p>您可通过我们为您提供的评论、分享及其他信息发布功能公开发布信息，包括作为用户可发表评价及问答内容相关信息。</p>\n" +
                "<p>请注意，您公开发布的信息中可能会涉及您或他人的个人信息甚至个人敏感信息。请您更加谨慎地考虑，是否在使用我们的服务时共享甚至公开分享相关信息。</p>\n" +
                "<p><strong><strong>（六） 为您提供安全保障</strong></strong></p>\n" +
                "<p>为提高您使用我们及我们关联公司、合作伙伴提供服务的安全性，保护您或其他用户或公众的人身财产安全免遭侵害，更好地预防钓鱼网站、欺诈、网络漏洞、计算机病毒、网络攻击、网络侵入等安全风险，更准确地识别违反法律法规或星帆云相关协议规则的情况，我们可能使用或整合您的会员信息、交易信息、设备信息、服务日志信息取得您授权或依据法律共享的信息，来综合判断您账户及交易风险、进行身份验证、检测及防范安全事件，并依法采取必要的记录、审计、分析、处置措施。</p>\n" +
                "<p><strong><strong>（七） 为您提供其他附加服务，需要授权的功能</strong></strong></p>\n" +
                "<p>为向您提供更便捷、更优质、个性化的产品及/或服务，努力提升您的体验，我们在向您提供的以下附加服务中可能会收集和使用您的个人信息。如果您不提供这些信息，不会影响您使用星帆云的浏览、搜索、购买等基本服务，但您可能无法获得这些附加服务给您带来的用户体验。这些附加服务包括：</p>\n" +
                "<p><strong><strong>1、基于相机/摄像头的附加服务：您可在开启相机/摄像头权限后使用该功能上传自己的个性化头像</strong></strong></p>\n" +
                "<p><strong><strong>2、基于相册（图片库/视频库）的图片/视频访问及上传的附加服务：您可在开启相册权限后使用该功能上传您的照片/图片/视频，以实现更换头像、</strong></strong></p>\n" +
                "<p><strong><strong>3、基于电话附加服务：您可在开启获取手机号码、IMEI、IMS附加服务。您可在开启手机号权限后，自动使用号码认证服务，便于您整个注册流程的简化</strong></strong></p>\n" +
                "<p><strong><strong>4、基于存储空间附加服务：您在开启存储空间附加服务。您在开启存储空间权限后，您可以针对我们的视频进行下载保存对应的文件</strong></strong></p>\n" +
                "<p>您理解并同意，上述附加服务可能需要您在您的设备中开启您的摄像头（相机）、相册（图片库）、手机号、存储空间的访问权限，以实现这些权限所涉及信息的收集和使用。请您注意，您开启任一权限即代表您授权我们可以收集和使用相关个人信息来为您提供对应服务，您一旦关闭任一权限即代表您取消了授权，我们将不再基于对应权限继续收集和使用相关个人信息，也无法为您提供该权限所对应的服务。但是，您关闭权限的决定不会影响此前基于您的授权所进行的信息收集及使用。</p>\n" +
                "<p><strong><strong>（八）其他</strong></strong></p>\n" +
                "<p>1、若你提供的信息中含有其他用户的个人信息，在向星帆云提供这些个人信息之前，您需确保您已经取得合法的授权。</p>\n" +
                "<p>2、若我们将信息用于本政策未载明的其他用途，或者将基于特定目的收集而来的信息用于其他目的，或者我们主动从第三方处获取您的个人信息，均会事先获得您的同意。</p>\n" +
                "<p>若我们从第三方处间接获取您的信息的，我们会在收集前明确以书面形式要求该第三方在已依法取得您同意后收集个人信息，并向您告知共享的信息内容，且涉及敏感信息的在提供给我们使用前需经过您的明确确认，要求第三方对个人信息来源的合法性和合规性作出承诺，如第三方有违反行为的，我们会明确要求对方承担相应法律责任；同时，我们的专业安全团队对个人信息会进行安全加固（包括敏感信息报备、敏感信息加密存储、访问权限控制等）。我们会使用不低于我们对自身用户个人信息同等的保护手段与措施对间接获取的个人信息进行保护。</p>\n" +
                "<p>3、征得授权同意的例外</p>\n" +
                "<p>您充分理解并同意，我们在以下情况下收集、使用您的个人信息无需您的授权同意，且我们可能不会响应您提出的更正/修改、删除、注销、撤回同意、索取信息的请求：</p>\n" +
                "<p>（1）与国家安全、国防安全有关的；</p>\n" +
                "<p>（2）与公共安全、公共卫生、重大公共利益有关的；</p>\n" +
                "<p>（3）与犯罪侦查、起诉、审判和判决执行等司法或行政执法有关的；</p>\n" +
                "<p>（4）出于维护您或其他个人的生命、财产等重大合法权益但又很难得到本人同意的；</p>\n" +
                "<p>（5）您自行向社会公众公开的个人信息；</p>\n" +
                "<p>（6）从合法公开披露的信息中收集个人信息的，如合法的新闻报道、政府信息公开等渠道。</p>\n" +
                "<p>（7）根据与您签订和履行相关协议或其他书面文件所必需的；</p>\n" +
                "<p>（8）用于维护所提供的产品及/或服务的安全稳定运行所必需的，例如发现、处置产品及/或服务的故障；</p>\n" +
                "<p>（9）为合法的新闻报道所必需的；</p>\n" +
                "<p>（10）学术研究机构基于公共利益开展统计或学术研究所必要，且对外提供学术研究或描述的结果时，对结果中所包含的个人信息进行去标识化处理的；</p>\n" +
                "<p>（11）法律法规规定的其他情形。</p>\n" +
                "<p>请知悉，根据适用的法律，若我们对个人信息采取技术措施和其他必要措施进行处理，使得数据接收方无法重新识别特定个人且不能复原，或我们可能会对收集的信息进行去标识化地研究、统计分析和预测，用于改善星帆云的内容和布局，为商业决策提供产品或服务支撑，以及改进我们的产品和服务（包括使用匿名数据进行机器学习或模型算法训练），则此类处理后数据的使用无需另行向您通知并征得您的同意。</p>\n" +
                "<p>4、如我们停止运营星帆云产品或服务，我们将及时停止继续收集您个人信息的活动，将停止运营的通知以逐一送达或公告的形式通知您，并对我们所持有的与已关停业务相关的个人信息进行删除或匿名化处理。</p>\n" +
                "<p><strong><strong>二、我们如何使用Cookie和同类技术</strong></strong></p>\n" +
                "<p>Cookie</p>\n" +
                "<p>为确保网站正常运转、为您获得更轻松的访问体验、向您推荐您可能感兴趣的内容，我们会在您的计算机或移动设备上存储Cookie、Flash Cookie，或浏览器（或关联应用程序）提供的其他通常包含标识符、站点名称以及一些号码和字符的本地存储（统称&ldquo;Cookie&rdquo;）。借助于 Cookie，网站能够存储您的商品数据。</p>\n" +
                "<p>如果您的浏览器或浏览器附加服务允许，您可修改对Cookie的接受程度或拒绝我们的Cookie。有关详情，请参见 privacy.example。但如果您这么做，在某些情况下可能会影响您安全访问我们的网站，且可能需要在每一次访问我们的网站时更改用户设置。</p>\n" +
                "<p><strong><strong>三、我们如何共享、转让、公开披露您的信息</strong></strong></p>\n" +
                "<p><strong><strong>（一）共享</strong></strong></p>\n" +
                "<p>我们不会与星帆云服务提供者以外的公司、组织和个人共享您的个人信息，但以下情况除外：</p>\n" +
                "<p>1、在法定情形下的共享：我们可能会根据法律法规规定、诉讼、争议解决需要，或按行政、司法机关依法提出的要求，对外共享您的个人信息。</p>\n" +
                "<p>2、在获取明确同意的情况下共享：获得您的明确同意后，我们会与其他方共享您的个人信息。</p>\n" +
                "<p>3、在您主动选择情况下共享：您通过星帆云平台购买商品或服务，我们会根据您的选择，将您的订单信息中与交易有关的必要信息共享给相关商品或服务的提供者，以实现您的交易及售后服务需求。</p>\n" +
                "<p><strong><strong>（二）转让</strong></strong></p>\n" +
                "<p>我们不会将您的个人信息转让给任何公司、组织和个人，但以下情况除外：</p>\n" +
                "<p>1、在获取明确同意的情况下转让：获得您的明确同意后，我们会向其他方转让您的个人信息；&nbsp;星帆云&nbsp;2、在星帆云服务提供者发生合并、收购或破产清算情形，或其他涉及合并、收购或破产清算情形时，如涉及到个人信息转让，我们会要求新的持有您个人信息的公司、组织继续受本政策的约束，否则我们将要求该公司、组织和个人重新向您征求授权同意。</p>\n" +
                "<p><strong><strong>（三）公开披露</strong></strong></p>\n" +
                "<p>我们仅会在以下情况下，公开披露您的个人信息：</p>\n" +
                "<p>1、获得您明确同意或基于您的主动选择，我们可能会公开披露您的个人信息；</p>\n" +
                "<p>2、如果我们确定您出现违反法律法规或严重违反星帆云平台相关协议及规则的情况，或为保护星帆云平台用户或公众的人身财产安全免遭侵害，我们可能依据法律法规或征得您同意的情况下披露关于您的个人信息，包括相关违规行为以及星帆云平台已对您采取的措施。</p>\n" +
                "<p><strong><strong>（四）共享、转让、公开披露个人信息时事先征得授权同意的例外</strong></strong></p>\n" +
                "<p>以下情形中，共享、转让、公开披露您的个人信息无需事先征得您的授权同意：</p>\n" +
                "<p>1、与国家安全、国防安全有关的；</p>\n" +
                "<p>2、与公共安全、公共卫生、重大公共利益有关的；</p>\n" +
                "<p>3、与犯罪侦查、起诉、审判和判决执行等司法或行政执法有关的；</p>\n" +
                "<p>4、出于维护您或其他个人的生命、财产等重大合法权益但又很难得到本人同意的；</p>\n" +
                "<p>5、您自行向社会公众公开的个人信息；</p>\n" +
                "<p>6、从合法公开披露的信息中收集个人信息的，如合法的新闻报道、政府信息公开等渠道。</p>\n" +
                "<p>请知悉，根据适用的法律，若我们对个人信息采取技术措施和其他必要措施进行处理，使得数据接收方无法重新识别特定个人且不能复原，则此类处理后数据的共享、转让、公开披露无需另行向您通知并征得您的同意。</p>\n" +
                "<p><strong><strong>四、我们如何保护您的信息</strong></strong></p>\n" +
                "<p><strong><strong>（一）我们已采取符合业界标准、合理可行的安全防护措施保护您的信息，防止个人信息遭到未经授权访问、公开披露、使用、修改、损坏或丢失。例如，在您的浏览器与服务器之间交换数据时受 SSL协议加密保护；我们同时对</strong></strong><strong><strong>星帆云</strong></strong><strong><strong>网站提供HTTPS协议安全浏览方式；我们会使用加密技术提高个人信息的安全性；我们会使用受信赖的保护机制防止个人信息遭到恶意攻击；我们会部署访问控制机制，尽力确保只有授权人员才可访问个人信息；以及我们会举办安全和隐私保护培训课程，加强员工对于保护个人信息重要性的认识。</strong></strong></p>\n" +
                "<p><strong><strong>（二）我们有行业先进的以数据为核心、围绕数据生命周期进行的数据安全管理体系，从组织建设、制度设计、人员管理、产品技术等方面多维度提升整个系统的安全性。</strong></strong></p>\n" +
                "<p><strong><strong>（三）我们会采取合理可行的措施，尽力避免收集无关的个人信息。我们只会在达成本政策所述目的所需的期限内保留您的个人信息，除非法律有强制的存留要求，例如《中华人民共和国电子商务法》要求商品和服务信息、交易信息保存时间自交易完成之日起不少于三年。而我们判断前述期限的标准包括：</strong></strong></p>\n" +
                "<p>1、完成与您相关的交易目的、维护相应交易及业务记录、应对您可能的查询或投诉；</p>\n" +
                "<p>2、保证我们为您提供服务的安全和质量；</p>\n" +
                "<p>3、您是否同意更长的留存期间；</p>\n" +
                "<p>4、是否存在保留期限的其他特别约定。</p>\n" +
                "<p>在您的个人信息超出保留期间后，我们会根据适用法律的要求删除您的个人信息，或使其匿名化处理。</p>\n" +
                "<p><strong><strong>（四）互联网并非绝对安全的环境，使用</strong></strong><strong><strong>星帆云</strong></strong><strong><strong>平台服务时，我们强烈建议您不要使用非</strong></strong><strong><strong>星帆云</strong></strong><strong><strong>平台推荐的通信方式发送您的信息。您可以通过我们的服务建立联系和相互分享。当您通过我们的服务创建交流、交易或分享时，您可以自主选择沟通、交易或分享的对象，作为能够看到您的交易内容、联络方式、交流信息或分享内容等相关信息的第三方。</strong></strong></p>\n" +
                "<p>在使用星帆云服务进行网上交易时，您不可避免地要向交易对方或潜在的交易对方披露自己的个人信息，如联络方式。请您妥善保护自己的个人信息，仅在必要的情形下向他人提供。如您发现自己的个人信息尤其是您的账户或密码发生泄露，请您立即联络星帆云客服，以便我们根据您的申请采取相应措施。</p>\n" +
                "<p>请注意，您在使用我们服务时自愿共享甚至公开分享的信息，可能会涉及您或他人的个人信息甚至个人敏感信息。请您更加谨慎地考虑，是否在使用我们的服务时共享甚至公开分享相关信息。</p>\n" +
                "<p>请使用复杂密码，协助我们保证您的账号安全。我们将尽力保障您发送给我们的任何信息的安全性。如果我们的物理、技术或管理防护设施遭到破坏，导致信息被非授权访问、公开披露、篡改或毁坏，导致您的合法权益受损，我们将承担相应的法律责任。</p>\n" +
                "<p><strong><strong>（五）我们将不定期更新并公开安全风险、个人信息安全影响评估报告等有关内容，您可通过</strong></strong><strong><strong>星帆云</strong></strong><strong><strong>公告方式获得。</strong></strong></p>\n" +
                "<p><strong><strong>（六）在不幸发生个人信息安全事件后，我们将按照法律法规的要求向您告知：安全事件的基本情况和可能的影响、我们已采取或将要采取的处置措施、您可自主防范和降低风险的建议、对您的补救措施等。事件相关情况我们将以邮件、信函、电话、推送通知等方式告知您，难以逐一告知个人信息主体时，我们会采取合理、有效的方式发布公告。</strong></strong></p>\n" +
                "<p>同时，我们还将按照监管部门要求，上报个人信息安全事件的处置情况。</p>\n" +
                "<p><strong><strong>五、您如何管理您的信息</strong></strong></p>\n" +
                "<p>您可以通过以下方式访问及管理您的信息：</p>\n" +
                "<p><strong><strong>（一）查询、更正和补充您的信息</strong></strong></p>\n" +
                "<p>您有权查询、更正或补充您的信息。您可以通过以下方式自行进行：</p>\n" +
                "<p><strong><strong>1、登录</strong></strong><strong><strong>星帆云</strong></strong><strong><strong>，进入&ldquo;个人中心&rdquo;，点击登录，忘记密码，进行密码修改；</strong></strong></p>\n" +
                "<p><strong><strong>2、登录手机</strong></strong><strong><strong>星帆云</strong></strong><strong><strong>客户端，进入&ldquo;我&mdash;个人资料&rdquo;对头像、昵称、性别等信息进行查询、更正或补充；进入&ldquo;我的&mdash;设置&mdash;账户安全&rdquo;对手机号和密码惊喜更正；</strong></strong></p>\n" +
                "<p><strong><strong>3、登录</strong></strong><strong><strong>星帆云</strong></strong><strong><strong>并选择联系客服，或登录手机</strong></strong><strong><strong>星帆云</strong></strong><strong><strong>客户端并选择&ldquo;我&mdash;联系客服&rdquo;寻求帮助，协助您查询、更正或补充您的信息。</strong></strong></p>\n" +
                "<p><strong><strong>（二）删除您的信息</strong></strong></p>\n" +
                "<p>您可以通过&ldquo;（一）查询、更正和补充您的信息&rdquo;中列明的方式删除您的部分信息。</p>\n" +
                "<p>在以下情形中，您可以向我们提出删除个人信息的请求：</p>\n" +
                "<p>1、如果我们处理个人信息的行为违反法律法规；</p>\n" +
                "<p>2、如果我们收集、使用您的个人信息，却未征得您的明确同意；</p>\n" +
                "<p>3、如果我们处理个人信息的行为严重违反了与您的约定；</p>\n" +
                "<p>4、如果您不再使用我们的产品或服务，或您主动注销了账号；</p>\n" +
                "<p>5、如果我们永久不再为您提供产品或服务。</p>\n" +
                "<p>若我们决定响应您的删除请求，我们还将同时尽可能通知从我们处获得您的个人信息的主体，并要求其及时删除（除非法律法规另有规定，或这些主体已独立获得您的授权）。</p>\n" +
                "<p>当您或我们协助您删除相关信息后，因为适用的法律和安全技术，我们可能无法立即从备份系统中删除相应的信息，我们将安全地存储您的个人信息并将其与任何进一步处理隔离，直到备份可以清除或实现匿名。</p>\n" +
                "<p><strong><strong>（三）注销您的账户</strong></strong></p>\n" +
                "<p><strong><strong>您可以通过以下方式申请注销您的账户：</strong></strong></p>\n" +
                "<p><strong><strong>登录</strong></strong><strong><strong>星帆云</strong></strong><strong><strong>并选择联系客服，寻求帮助，协助您申请注销您的账户。</strong></strong></p>\n" +
                "<p><strong><strong>在您主动注销账户之后，我们将停止为您提供产品或服务，根据适用法律的要求删除您的个人信息，或使其匿名化处理。</strong></strong></p>\n" +
                "<p><strong><strong>（四）约束信息系统自动决策</strong></strong></p>\n" +
                "<p>在某些业务功能中，我们可能仅依据信息系统、算法等在内的非人工自动决策机制做出决定。如果这些决定显著影响您的合法权益，您有权要求我们做出解释，我们也将在不侵害星帆云商业秘密或其他用户权益、社会公共利益的前提下提供申诉方法。</p>\n" +
                "<p><strong><strong>（五）响应您的上述请求</strong></strong></p>\n" +
                "<p>为保障安全，您可能需要提供书面请求，或以其他方式证明您的身份。我们可能会先要求您验证自己的身份，然后再处理您的请求。</p>\n" +
                "<p>我们将在15天内做出答复。如您不满意，还可以通过星帆云客服发起投诉。</p>\n" +
                "<p>对于您合理的请求，我们原则上不收取费用，但对多次重复、超出合理限度的请求，我们将酌情收取一定费用。对于与您的身份不直接关联的信息、无端重复信息，或者需要过多技术手段（例如，需要开发新系统或从根本上改变现行惯例）、给他人合法权益带来风险或者不切实际的请求，我们可能会予以拒绝。</p>\n" +
                "<p>在以下情形中，按照法律法规要求，我们将无法响应您的请求：</p>\n" +
                "<p>1、与国家安全、国防安全有关的；</p>\n" +
                "<p>2、与公共安全、公共卫生、重大公共利益有关的；</p>\n" +
                "<p>3、与犯罪侦查、起诉、审判和执行判决等有关的；</p>\n" +
                "<p>4、有充分证据表明个人信息主体存在主观恶意或滥用权利的；</p>\n" +
                "<p>5、响应您的请求将导致您或其他个人、组织的合法权益受到严重损害的；</p>\n" +
                "<p>6、涉及商业秘密的。</p>\n" +
                "<p><strong><strong>六、我们如何处理未成年人的信息</strong></strong></p>\n" +
                "<p><strong><strong>在电子商务活动中我们推定您具有相应的民事行为能力。如您为未成年人，尤其是未满14周岁的，我们要求您请您的父母或监护人仔细阅读本隐私权政策，并在征得您的父母或监护人同意的前提下使用我们的服务或向我们提供信息。</strong></strong></p>\n" +
                "<p><strong><strong>对于经父母或监护人同意使用我们的产品或服务而收集未成年人个人信息的情况，我们只会在法律法规允许、父母或监护人明确同意或者保护未成年人所必要的情况下使用、共享、转让或披露此信息。</strong></strong></p>\n" +
                "<p><strong><strong>七、您的信息如何在全球范围转移</strong></strong></p>\n" +
                "<p>我们在中华人民共和国境内运营中收集和产生的个人信息，存储在中国境内，以下情形除外：</p>\n" +
                "<p>1、适用的法律有明确规定；</p>\n" +
                "<p>2、获得您的明确授权；</p>\n" +
                "<p>3、您通过互联网进行跨境交易等个人主动行为。</p>\n" +
                "<p>针对以上情形，我们会确保依据本隐私权政策对您的个人信息提供足够的保护。</p>\n" +
                "<p><strong><strong>八、本隐私权政策如何更新</strong></strong></p>\n" +
                "<p><strong><strong>我们的隐私权政策可能变更。</strong></strong></p>\n" +
                "<p><strong><strong>未经您明确同意，我们不会限制您按照本隐私权政策所应享有的权利。</strong></strong></p>\n" +
                "<p><strong><strong>对于重大变更，我们还会提供更为显著的通知（包括我们会通过</strong></strong><strong><strong>星帆云</strong></strong><strong><strong>公示的方式进行通知甚至向您提供弹窗提示）。</strong></strong></p>\n" +
                "<p>本政策所指的重大变更包括但不限于：</p>\n" +
                "<p>1、我们的课程服务模式发生重大变化。如处理个人信息的目的、处理的个人信息类型、个人信息的使用方式等；</p>\n" +
                "<p>2、我们在控制权等方面发生重大变化。如并购重组等引起的信息控制者变更等；</p>\n" +
                "<p>3、个人信息共享、转让或公开披露的主要对象发生变化；</p>\n" +
                "<p>4、您参与个人信息处理方面的权利及其行使方式发生重大变化；</p>\n" +
                "<p>5、我们负责处理个人信息安全的责任部门、联络方式及投诉渠道发生变化；</p>\n" +
                "<p>6、个人信息安全影响评估报告表明存在高风险。</p>\n" +
                "<p><strong><strong>九、如何联系我们</strong></strong></p>\n" +
                "<p>您可以通过以下方式与我们联系，我们将在7个工作日内回复您的请求：</p>\n" +
                "<p><strong><strong>1、如对本政策内容有任何疑问、意见或建议，您可通过</strong></strong><strong><strong>星帆云</strong></strong><strong><strong>在线客服与我们联系；</strong></strong></p>\n" +
                "<p><strong><strong>2、我们还设立了客服部门，您可以通过客服电话：</strong></strong><strong><strong>400-000-0000</strong></strong><strong><strong>，</strong></strong><strong><strong>微信同号，</strong></strong><strong><strong>办公地址：示例市示例区示例路1号A座101室</strong></strong><strong><strong>星帆云</strong></strong><strong><strong>。</strong></strong></p>\n" +
                "<p>如果您对我们的回复不满意，特别是您认为我们的个人信息处理行为损害了您的合法权益，您还可以通过向被告住所地有管辖权的法院提起诉讼来寻求解决方案。</p>\n" +
                "<p>&nbsp;</p>\n" +
                "<p>&nbsp;</p>"

        //个人信息使用授权书
        val sqs = "" +
                "<p class=\"MsoNormal\" align=\"center\" style=\"text-align:center;font-family:Calibri;font-size:10.5pt;\"><b><span style=\"font-family:宋体;color:#666666;font-size:18pt;background:#FFFFFF;\"><span>个人信息使用授权书</span></span></b><b><span style=\"font-family:宋体;color:#666666;font-size:18pt;background:#FFFFFF;\"></span></b></p><p class=\"MsoNormal\" align=\"center\" style=\"text-align:center;font-family:Calibri;font-size:10.5pt;\"><span style=\"font-family:微软雅黑;color:#666666;font-size:10.5pt;background:#FFFFFF;\">V1.1</span><span style=\"font-family:微软雅黑;color:#666666;font-size:10.5pt;background:#FFFFFF;\"></span></p><p class=\"MsoNormal\" style=\"text-align:justify;font-family:Calibri;font-size:10.5pt;text-indent:21pt;\"><span style=\"font-family:微软雅黑;color:#666666;font-size:10.5pt;background:#FFFFFF;\"><span>您</span> (即授权人本人，以下也称“本人”)正在使用</span><span style=\"font-family:微软雅黑;color:#666666;font-size:10.5pt;background:#FFFFFF;\"><span>星帆云</span></span><span style=\"font-family:微软雅黑;color:#666666;font-size:10.5pt;background:#FFFFFF;\"><span>集团联合</span></span><span style=\"font-family:微软雅黑;color:#666666;font-size:10.5pt;background:#FFFFFF;\"><span>合作方</span></span><span style=\"font-family:微软雅黑;color:#666666;font-size:10.5pt;background:#FFFFFF;\"><span>公司向您提供的身份验证服务</span>(包括人脸识别、身份证 识别、银行卡识别等) (以下简称“本服务”) 为了保障您的合法权益，您应当阅读并遵守本授权书， 请您务必审慎阅读、充分理解授权书条款内容。在您选 择并点击同意本授权书后，即表示您已详细阅读如下条 款，并且您授权同意本服务按照本授权书获取、储存和 使用您的相关信息。</span><span style=\"font-family:微软雅黑;color:#666666;font-size:10.5pt;background:#FFFFFF;\"></span></p><p class=\"MsoNormal\" style=\"text-align:justify;font-family:Calibri;font-size:10.5pt;\"><span style=\"font-family:微软雅黑;color:#666666;font-size:10.5pt;background:#FFFFFF;\">1.&nbsp;</span><span style=\"font-family:微软雅黑;color:#666666;font-size:10.5pt;background:#FFFFFF;\"><span>本人同意并授权，</span></span><span style=\"font-family:微软雅黑;color:#666666;font-size:10.5pt;background:#FFFFFF;\"><span>星帆云</span></span><span style=\"font-family:微软雅黑;color:#666666;font-size:10.5pt;background:#FFFFFF;\"><span>集团及为本服务提供必要技术支持的</span></span><span style=\"font-family:微软雅黑;color:#666666;font-size:10.5pt;background:#FFFFFF;\"><span>合作方</span></span><span style=\"font-family:微软雅黑;color:#666666;font-size:10.5pt;background:#FFFFFF;\">(以下统称 “被授权人”)，可收集并存储本人在注册、使用服务 时，所提供的姓名，身份证信息、影像，银行卡信息、 影像，身份验证过程中产生的图像视频数据等相关身份 信息以及使用本服务的相关操作及行为信息(例如，操作记录、设备型号、位置信息等)。本服务通过使用这些信息识别本人的身份，以便遵守国家相关法律法规的 规定，为本人提供服务。上述信息属于涉及个人敏感信息，如本人拒绝提供上述信息，被授权人将无法为本人提供本服务，但不影响其为本人提供其他服务。</span><span style=\"font-family:微软雅黑;color:#666666;font-size:10.5pt;background:#FFFFFF;\"></span></p><p class=\"MsoNormal\" style=\"text-align:justify;font-family:Calibri;font-size:10.5pt;text-indent:0pt;\"><span style=\"font-family:微软雅黑;color:#666666;font-size:10.5pt;background:#FFFFFF;\">2.&nbsp;</span><span style=\"font-family:微软雅黑;color:#666666;font-size:10.5pt;background:#FFFFFF;\"><span>本人同意并授权，为了保障本人的信息安全，被授权人会在现有技术水平下采取合理必要的措施来保护本人的信息，采取物理、技术和行政管理安全措施来降低丢失、误用、非授权访问、披露和更改的风险，包括但不限于传输层数据加密、防火墙和加密存储、物理访问控</span> <span>制以及信息访问授权控制。为此本服务设置了安全程序</span> <span>保护您的信息不会被未经授权的访问所窃取。</span></span><b><span style=\"font-family:微软雅黑;color:#666666;font-size:10.5pt;background:#FFFFFF;\"><span>所有的个人信息被加密储存并放置于国内专业防火墙内，本人理解并明白，由于存在的各种各样的恶意手段，即便被授权人尽力采取上述措施，本人的信息仍有可能被泄漏、</span> <span>毁损或灭失。被授权人对此不承担任何承诺或保证。</span></span></b><span style=\"font-family:微软雅黑;color:#666666;font-size:10.5pt;background:#FFFFFF;\"></span></p><p class=\"MsoNormal\" style=\"text-align:justify;font-family:Calibri;font-size:10.5pt;text-indent:0pt;\"><span style=\"font-family:微软雅黑;color:#666666;font-size:10.5pt;background:#FFFFFF;\">3.&nbsp;</span><span style=\"font-family:微软雅黑;color:#666666;font-size:10.5pt;background:#FFFFFF;\"><span>本人同意并授权，基于国家相关法律法规的规定，以及为向本人提供服务及提升服务质量、</span></span><b><span style=\"font-family:微软雅黑;color:#666666;font-size:10.5pt;background:#FFFFFF;\"><span>向本人提供安全、顺畅、高效和个性化的体验的目的</span>(包括支持开发新产品或完善已有产品功能)时，被授权人可能将收集的本人相关信息用作下列用途</span></b><b><span style=\"font-family:微软雅黑;color:#666666;font-size:10.5pt;background:#FFFFFF;\"><span>：</span></span></b><b><span style=\"font-family:微软雅黑;color:#666666;font-size:10.5pt;background:#FFFFFF;\"></span></b></p><p class=\"MsoNormal\" style=\"text-align:justify;font-family:Calibri;font-size:10.5pt;text-indent:21pt;\"><span style=\"font-family:微软雅黑;color:#666666;font-weight:bold;font-size:10.5pt;background:#FFFFFF;\">(1)&nbsp;</span><b><span style=\"font-family:微软雅黑;color:#666666;font-size:10.5pt;background:#FFFFFF;\"><span>基于国家相关主管部门的要求向相关部门进行报告；</span></span></b><b><span style=\"font-family:微软雅黑;color:#666666;font-size:10.5pt;background:#FFFFFF;\"></span></b></p><p class=\"MsoNormal\" style=\"text-align:justify;font-family:Calibri;font-size:10.5pt;text-indent:21pt;\"><span style=\"font-family:微软雅黑;color:#666666;font-weight:bold;font-size:10.5pt;background:#FFFFFF;\">(2)&nbsp;</span><b><span style=\"font-family:微软雅黑;color:#666666;font-size:10.5pt;background:#FFFFFF;\"><span>在本人使用本服务时，被授权人将本人的信息用于身份验证、客户服务、安全防范、诈骗监测、存档和备份用途，确保被授权人提供的产品和服务的安全性；</span></span></b><b><span style=\"font-family:微软雅黑;color:#666666;font-size:10.5pt;background:#FFFFFF;\"></span></b></p><p class=\"MsoNormal\" style=\"text-align:justify;font-family:Calibri;font-size:10.5pt;text-indent:21pt;\"><span style=\"font-family:微软雅黑;color:#666666;font-weight:bold;font-size:10.5pt;background:#FFFFFF;\">(3)&nbsp;</span><b><span style=\"font-family:微软雅黑;color:#666666;font-size:10.5pt;background:#FFFFFF;\"><span>帮助被授权人设计新产品及服务，改善现有服务；</span></span></b><b><span style=\"font-family:微软雅黑;color:#666666;font-size:10.5pt;background:#FFFFFF;\"></span></b></p><p class=\"MsoNormal\" style=\"text-align:justify;font-family:Calibri;font-size:10.5pt;text-indent:21pt;\"><span style=\"font-family:微软雅黑;color:#666666;font-weight:bold;font-size:10.5pt;background:#FFFFFF;\">(4)&nbsp;</span><b><span style=\"font-family:微软雅黑;color:#666666;font-size:10.5pt;background:#FFFFFF;\"><span>使被授权人了解本人如何接入和使用本服务，从而满足本人的个性化需求；</span></span></b><b><span style=\"font-family:微软雅黑;color:#666666;font-size:10.5pt;background:#FFFFFF;\"></span></b></p><p class=\"MsoNormal\" style=\"text-align:justify;font-family:Calibri;font-size:10.5pt;text-indent:21pt;\"><span style=\"font-family:微软雅黑;color:#666666;font-weight:bold;font-size:10.5pt;background:#FFFFFF;\">(5)&nbsp;</span><b><span style=\"font-family:微软雅黑;color:#666666;font-size:10.5pt;background:#FFFFFF;\"><span>开展市场调查与信息数据分析；</span></span></b><b><span style=\"font-family:微软雅黑;color:#666666;font-size:10.5pt;background:#FFFFFF;\"></span></b></p><p class=\"MsoNormal\" style=\"text-align:justify;font-family:Calibri;font-size:10.5pt;text-indent:21pt;\"><span style=\"font-family:微软雅黑;color:#666666;font-weight:bold;font-size:10.5pt;background:#FFFFFF;\">(6)&nbsp;</span><b><span style=\"font-family:微软雅黑;color:#666666;font-size:10.5pt;background:#FFFFFF;\"><span>经本人授权的其他用途。</span></span></b><b><span style=\"font-family:微软雅黑;color:#666666;font-size:10.5pt;background:#FFFFFF;\"></span></b></p><p class=\"MsoNormal\" style=\"text-align:justify;font-family:Calibri;font-size:10.5pt;\"><span style=\"font-family:微软雅黑;color:#666666;font-size:10.5pt;background:#FFFFFF;\"><span>授权人声明：</span></span><span style=\"font-family:微软雅黑;color:#666666;font-size:10.5pt;background:#FFFFFF;\"></span></p><p class=\"MsoNormal\" style=\"text-align:justify;font-family:Calibri;font-size:10.5pt;\"><span style=\"font-family:微软雅黑;color:#666666;font-size:10.5pt;background:#FFFFFF;\"><span>本授权书是本人向被授权人做出的单方承诺，效力具有独立性。</span> <span>若本人与被授权人发生任何纠纷或争议，首先应友好协商解决；</span></span><b><span style=\"font-family:微软雅黑;color:#666666;font-size:10.5pt;background:#FFFFFF;\"><span>协商不成的，本人同意将纠纷或争议提交本授权书签订地</span>(即中国</span></b><b><span style=\"font-family:微软雅黑;color:#666666;font-size:10.5pt;background:#FFFFFF;\"><span>浙江省杭州市余杭</span></span></b><b><span style=\"font-family:微软雅黑;color:#666666;font-size:10.5pt;background:#FFFFFF;\"><span>区</span>)有管辖权的人民法院管辖。</span></b><span style=\"font-family:微软雅黑;color:#666666;font-size:10.5pt;background:#FFFFFF;\"><span>本授权书的成立、生效、履行、解释及</span> <span>纠纷解决，适用中华人民共和国大陆地区法律</span>(不包括冲突法)本人已知悉本授权书所有内容(特别是加粗字体内容)</span><span style=\"font-family:微软雅黑;color:#666666;font-size:10.5pt;background:#FFFFFF;\">&nbsp;</span><span style=\"font-family:微软雅黑;color:#666666;font-size:10.5pt;background:#FFFFFF;\"><span>的意义以及由此产生的法律效力，自愿作出上述授权，</span> <span>本授权书是本人</span></span><span style=\"font-family:微软雅黑;color:#666666;font-size:10.5pt;background:#FFFFFF;\"><span>真实的意思表示，本人同</span></span><span style=\"font-family:微软雅黑;color:#666666;font-size:10.5pt;background:#FFFFFF;\"><span>意承担由此带来的一切法律后</span></span><span style=\"font-family:微软雅黑;color:#666666;font-size:10.5pt;background:#FFFFFF;\"><span>果</span></span><span style=\"font-family:微软雅黑;color:#666666;font-size:10.5pt;background:#FFFFFF;\">! &nbsp;</span><span style=\"font-family:微软雅黑;color:#666666;font-size:10.5pt;background:#FFFFFF;\"></span></p><p class=\"MsoNormal\" style=\"text-align:justify;font-family:Calibri;font-size:10.5pt;\"><span style=\"font-family:微软雅黑;color:#666666;font-size:10.5pt;background:#FFFFFF;\"><span>特此授权</span>!</span><span style=\"font-family:微软雅黑;color:#666666;font-size:10.5pt;background:#FFFFFF;\"></span></p><span style=\"display:none;\" id=\"__kindeditor_bookmark_start_9__\"></span><br>"

    }

     // Starts as "" but is overwritten in initData by getStringExtra, which returns null when the
     // extra is absent; that is why the type is nullable. After initData it is only used to fill
     // tv_title, and nothing later reads it again.
     var title: String? = ""
     // Raw HTML that is rendered only when loadUrl is null or empty. It is passed unchanged as the
     // data argument of loadDataWithBaseURL, so its tags and entities are interpreted by the
     // WebView rather than shown as text. It is never escaped or checked.
     var content: String? = ""
     // A remote address that overrides content whenever it is non-empty. For example, with loadUrl
     // "" and content "<p>x</p>" the paragraph is rendered. If loadUrl holds a web address
     // instead, content is ignored even though it was also supplied.
     var loadUrl: String? = ""


    // Returns a new WebViewActivityP each time it is called, matching the type parameter given to
    // BaseActivity. No other code in this class reads the returned object or shares state with it.
    override fun newP(): WebViewActivityP {
      return  WebViewActivityP()
    }


    // The synthetic properties iv_close, tv_title and webview, imported from activity_web_view,
    // resolve to views in this layout. This resource must therefore be the activity's content view
    // before initData touches them, and those three ids must stay in the layout; otherwise the
    // lookups find no view and fail at run time.
    override fun getLayoutId(): Int {
     return R.layout.activity_web_view
    }

    // The order of steps matters. The extras are read first, because both tv_title and the load
    // branch depend on them. initWebview runs before either load call, so JavaScript, DOM storage
    // and the clients already apply to the first page. The load call comes last. Each call reads
    // the launch intent again, replacing the field values.
    override fun initData(savedInstanceState: Bundle?) {
        // The three getStringExtra calls copy the launch extras into the fields. Each key must
        // match exactly the key used when the screen was started; a missing key yields null
        // instead of an exception.
        title = intent.getStringExtra("title")
        content = intent.getStringExtra("content")
        loadUrl = intent.getStringExtra("loadUrl")
        // Tapping the close icon only finishes the activity. No setResult call is made here, so a
        // caller started for a result receives RESULT_CANCELED, and the WebView's page is dropped
        // along with the activity.
        iv_close.setOnClickListener {
            finish()
        }
        // A null title is accepted, because TextView.setText treats a null CharSequence as empty
        // text. The header then shows nothing instead of failing.
        tv_title.text = title
        // This call must come before loadUrl or loadDataWithBaseURL below. If it came after them,
        // the first page could start without JavaScript or DOM storage enabled, and before the
        // WebViewClient was installed to keep link taps inside this screen.
        initWebview()

        // isNullOrEmpty treats null and "" the same, so either one selects the inline-HTML branch.
        // A loadUrl made only of spaces, such as " ", is not empty, so it is passed to
        // webview.loadUrl as it is instead of falling back to content.
        if (loadUrl.isNullOrEmpty()){
            // loadDataWithBaseURL takes the HTML string as it is, with no percent or base64
            // encoding. Because the base URL is null, the page loads with about:blank as its
            // origin. Relative links and image paths inside content therefore cannot resolve, and
            // only absolute URLs load. The "utf-8" encoding makes the Chinese text in the
            // companion strings decode correctly. The final null history URL means no separate
            // entry is recorded for going back.
            webview.loadDataWithBaseURL(null, content, "text/html", "utf-8", null)
        }else{
            // Loads the remote page over the network. With the WebViewClient installed in
            // initWebview, redirects and link taps from that page are handled inside this same
            // WebView.
            webview.loadUrl(loadUrl)
        }
    }
    // The annotation only silences the lint warning raised by enabling JavaScript; it has no
    // effect at run time. initWebview must run before any load call, which initData guarantees by
    // calling it first.
    @SuppressLint("SetJavaScriptEnabled")
    fun initWebview(){
        // getSettings() returns the settings object of this WebView, and changes made to it apply
        // to pages loaded afterwards. That is why the whole function runs before initData picks a
        // source.
        val settings: WebSettings = webview.getSettings()
        // Lets scripts run both in the inline HTML strings and in any page reached through
        // loadUrl. Pages that depend on script would render only their static markup without this
        // setting.
        settings.javaScriptEnabled = true
        // Turns on localStorage and sessionStorage. Pages that use these storage features would
        // otherwise find them unavailable, and scripts that rely on them can fail to work.
        settings.domStorageEnabled = true
        // Turns off pinch and double-tap zoom, so content stays at the scale the page's own layout
        // gives it.
        settings.setSupportZoom(false)
        // On-screen zoom buttons only appear when built-in zoom is on. With zoom already off, this
        // line is a second guard that keeps the buttons hidden if zoom support is enabled again
        // later.
        settings.displayZoomControls = false
        // An anonymous subclass with no overrides keeps every WebChromeClient callback at its
        // base-class behavior. It is the place to add progress, page-title or dialog handling
        // later without changing how the WebView is set up.
        webview.webChromeClient = object : WebChromeClient() {}
        // Once any WebViewClient is installed, even one with no overrides, link taps and redirects
        // load inside this WebView instead of being handed to another app. This works because the
        // default shouldOverrideUrlLoading returns false. Removing this line would let a tap on a
        // link inside content send the user out of the screen.
        webview.webViewClient = object : WebViewClient() {}
    }

}
